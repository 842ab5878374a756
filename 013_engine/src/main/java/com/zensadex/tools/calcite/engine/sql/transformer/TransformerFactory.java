/*
 * Maps each supported database to one shared transformer instance, created once when the class
 * loads, and hands that instance out by lookup.
 */
package com.zensadex.tools.calcite.engine.sql.transformer;

import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.util.HashMap;
import java.util.Map;

public class TransformerFactory {
    public static Map<SupportDatabase, ITransformer> quoteMap = new HashMap<>();

    static {
        quoteMap.put(SupportDatabase.MYSQL, new MySQLTransformer());
        quoteMap.put(SupportDatabase.POSTGRESQL, new PostgreSQLTransformer());
        quoteMap.put(SupportDatabase.H2, new H2Transformer());
    }

    public static ITransformer from(SupportDatabase database) throws ClassNotFoundException {
        ITransformer quoteHandler =  quoteMap.get(database);
        // An unmapped database throws IllegalArgumentException naming it. A null database also
        // misses the map and then fails with NullPointerException at database.name().
        if(quoteHandler == null){
            throw new IllegalArgumentException(
                    "数据库类型：" + database.name() + "，没有相应的Transformer实现。"
            );
        }

        return quoteHandler;
    }
}
