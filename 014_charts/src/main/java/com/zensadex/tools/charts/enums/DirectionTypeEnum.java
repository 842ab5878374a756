/*
 * Chooses whether a chart lays its data out horizontally or vertically from the kinds of its Y and
 * X fields. A static table maps each combination of the two fields' measure/dimension types and
 * general data-type codes to a direction. The table is filled once through put when the enum class
 * is initialised. getDirection only reads it, by building a ChartDirectionKey from the two
 * ChartField values, and any combination absent from the table resolves to VERTICAL.
 */
package com.zensadex.tools.charts.enums;

import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.tools.charts.model.params.ChartField;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/*
 * 不同图形的适配的数据方向类型
 */
public enum DirectionTypeEnum {

    /*
     * 水平方向
     */
    HORIZONTAL("horizontal", "水平方向"),

    /*
     * 垂直方向
     */
    VERTICAL("vertical", "垂直方向"),
    ;

    private final String code;
    private final String desc;

    /**
     * 方向映射 (Y.md + X.md + Y.dt + X.dt) → Direction
     */
    private static final Map<ChartDirectionKey, DirectionTypeEnum> DIRECTION_MAP = new HashMap<>();

    /**
     * Wraps the four values in a key and stores it, and a repeat of the same four values would
     * replace the earlier direction. DIRECTION_MAP must stay declared above the static block,
     * because static initialisers run in textual order and the map would otherwise still be null
     * here.
     */
    private static void put(String yMd, String xMd, Integer yDt, Integer xDt, DirectionTypeEnum direction) {
        DIRECTION_MAP.put(new ChartDirectionKey(yMd, xMd, yDt, xDt), direction);
    }

    static {
        // Entries with a measure on Y and a dimension on X: a NUMBER Y is horizontal for every X
        // type, a STRING Y is horizontal unless X is NUMBER, and a TIME Y is horizontal only when
        // X is STRING.
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.NUMBER.getCode(), GeneralFieldTypeEnum.STRING.getCode(), HORIZONTAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.NUMBER.getCode(), GeneralFieldTypeEnum.TIME.getCode(), HORIZONTAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.NUMBER.getCode(), GeneralFieldTypeEnum.NUMBER.getCode(), HORIZONTAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.STRING.getCode(), GeneralFieldTypeEnum.STRING.getCode(), HORIZONTAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.STRING.getCode(), GeneralFieldTypeEnum.TIME.getCode(), HORIZONTAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.STRING.getCode(), GeneralFieldTypeEnum.NUMBER.getCode(), VERTICAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.TIME.getCode(), GeneralFieldTypeEnum.STRING.getCode(), HORIZONTAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.TIME.getCode(), GeneralFieldTypeEnum.TIME.getCode(), VERTICAL);
        put(MdTypeEnum.MEASURE.getType(), MdTypeEnum.DIMENSION.getType(),
                GeneralFieldTypeEnum.TIME.getCode(), GeneralFieldTypeEnum.NUMBER.getCode(), VERTICAL);

        // Entries with a dimension on Y and a measure on X: only a NUMBER Y paired with a STRING
        // or TIME X is horizontal, and the other seven are vertical.
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.NUMBER.getCode(), GeneralFieldTypeEnum.STRING.getCode(), HORIZONTAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.NUMBER.getCode(), GeneralFieldTypeEnum.TIME.getCode(), HORIZONTAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.NUMBER.getCode(), GeneralFieldTypeEnum.NUMBER.getCode(), VERTICAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.STRING.getCode(), GeneralFieldTypeEnum.STRING.getCode(), VERTICAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.STRING.getCode(), GeneralFieldTypeEnum.TIME.getCode(), VERTICAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.STRING.getCode(), GeneralFieldTypeEnum.NUMBER.getCode(), VERTICAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.TIME.getCode(), GeneralFieldTypeEnum.STRING.getCode(), VERTICAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.TIME.getCode(), GeneralFieldTypeEnum.TIME.getCode(), VERTICAL);
        put(MdTypeEnum.DIMENSION.getType(), MdTypeEnum.MEASURE.getType(),
                GeneralFieldTypeEnum.TIME.getCode(), GeneralFieldTypeEnum.NUMBER.getCode(), VERTICAL);
    }

    /**
     * Any pairing not in the table yields VERTICAL, such as a measure on both axes. For example, a
     * measure STRING Y with a dimension NUMBER X gives VERTICAL. Both arguments must be non-null,
     * since their getters are called directly.
     */
    public static DirectionTypeEnum getDirection(ChartField yCol, ChartField xCol) {
        ChartDirectionKey key = new ChartDirectionKey(
                yCol.getMdType(), xCol.getMdType(),
                yCol.getDataType(), xCol.getDataType()
        );
        // 默认返回垂直方向
        return DIRECTION_MAP.getOrDefault(key, VERTICAL);
    }

    /**
     * Value-type key for the direction table: keys built from equal parts match, which lets
     * getDirection find an entry with a freshly created instance.
     */
    public static class ChartDirectionKey {
        private final String yMdType; // Y的度量类型（measure/dimension）
        private final String xMdType; // X的度量类型
        private final Integer yDataType; // Y的数据类型（number/string等）
        private final Integer xDataType; // X的数据类型

        public ChartDirectionKey(String yMdType, String xMdType, Integer yDataType, Integer xDataType) {
            this.yMdType = yMdType;
            this.xMdType = xMdType;
            this.yDataType = yDataType;
            this.xDataType = xDataType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChartDirectionKey)) return false;
            ChartDirectionKey that = (ChartDirectionKey) o;
            // Objects.equals tolerates null parts and compares the Integer codes by value, so keys
            // match even when the codes are distinct boxed objects.
            return Objects.equals(yMdType, that.yMdType) &&
                    Objects.equals(xMdType, that.xMdType) &&
                    Objects.equals(yDataType, that.yDataType) &&
                    Objects.equals(xDataType, that.xDataType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(yMdType, xMdType, yDataType, xDataType);
        }
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    DirectionTypeEnum(final String code, final String desc) {
        this.code = code;
        this.desc = desc;
    }

}
