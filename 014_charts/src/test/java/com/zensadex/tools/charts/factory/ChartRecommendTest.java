/*
 * Builds chart columns and four sample rows, then passes them with a requested chart type to
 * ChartStrategyFactory.getStrategy and checks the returned recommendation. With FACETED_CHART as
 * the requested type, the tests expect the chosen chart to follow the mix of dimensions and
 * measures. With any other type, they expect it to be kept or turned into its faceted form. A
 * further test checks that unknown codes, unadapted types and unusable column sets are refused.
 */
package com.zensadex.tools.charts.factory;

import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.response.ChartRecommend;
import com.zensadex.tools.charts.model.response.MatchChart;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.zensadex.tools.charts.enums.BasicChartTypeEnum.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Recommendation through ChartStrategyFactory, as the chart service asks it for every chart.
 */
class ChartRecommendTest {

    /**
     * X and Y are axis codes, and the other three are data type codes. Y and STRING share the
     * value 1 but fill different constructor arguments.
     */
    static final int X = 0, Y = 1, STRING = 1, TIME = 2, NUMBER = 3;

    /**
     * Each column gets the name "t_" plus its alias and the role "measure" or "dimension". The
     * alias is the same string as the row keys written by rows().
     */
    static ChartField field(int index, String alias, boolean measure, int axis, int dataType) {
        return new ChartField(index, "t_" + alias, "varchar", null, null, null, null,
                measure ? "measure" : "dimension", axis, dataType, alias, null, null, null, 0);
    }

    /**
     * Four rows: sales rise and fall as 10, 25, 7, 40; profit counts 1 to 4; city alternates C0
     * and C1 through i % 2; and day runs over four consecutive days.
     */
    static List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] regions = {"East", "West", "North", "South"};
        double[] sales = {10, 25, 7, 40};
        for (int i = 0; i < 4; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("region", regions[i]);
            row.put("city", "C" + i % 2);
            // The day-of-month is built as one digit, so this pattern only gives valid dates while
            // the loop stays at nine rows or fewer.
            row.put("day", Date.valueOf("2024-01-0" + (i + 1)));
            row.put("sales", sales[i]);
            row.put("profit", i + 1);
            rows.add(row);
        }
        return rows;
    }

    /**
     * rows() builds a fresh list on each call, so no test sees rows another test received.
     */
    static ChartRecommend recommend(BasicChartTypeEnum type, ChartField... columns) {
        return ChartStrategyFactory.getStrategy(List.of(columns), rows(), type);
    }

    @Test
    void automaticRecommendationFollowsTheFieldMix() {
        // One text dimension with one numeric measure is expected to rank the pie chart first,
        // with a top score of 64. Bar, discrete line and rose charts should still be among the
        // candidates.
        ChartRecommend oneEach = recommend(FACETED_CHART, field(0, "region", false, X, STRING), field(1, "sales", true, Y, NUMBER));
        assertEquals(PIE_CHART, oneEach.getChartType());
        assertEquals(64f, oneEach.getMaxScore());
        assertTrue(oneEach.getMachCharts().stream().map(MatchChart::getChartType).toList().containsAll(List.of(BAR_CHART, DISCRETE_LINE_CHART, ROSE_CHART)));
        assertEquals("sales", oneEach.getMarkTypes().getFirst().getField());
        assertTrue(oneEach.getMarkTypes().getFirst().getTypes().containsAll(List.of("bar", "pie", "line")));

        // Two numeric measures, one on each axis, should give a scatter chart.
        assertEquals(SCATTER_CHART, recommend(FACETED_CHART, field(0, "profit", true, X, NUMBER), field(1, "sales", true, Y, NUMBER)).getChartType());
        // Days in a row with sales that jump about: continuous time alone ranks the area chart below the line chart
        assertEquals(DISCRETE_LINE_CHART, recommend(FACETED_CHART, field(0, "day", false, X, TIME), field(1, "sales", true, Y, NUMBER)).getChartType());
        // Two dimensions and no measure should give a cross table with no mark types at all.
        ChartRecommend dimensionsOnly = recommend(FACETED_CHART, field(0, "region", false, X, STRING), field(1, "city", false, Y, STRING));
        assertEquals(CROSS_TABULATION, dimensionsOnly.getChartType());
        assertEquals(List.of(), dimensionsOnly.getMarkTypes());

        // Two dimensions on X plus one measure should give a faceted chart. Every candidate is
        // expected to be tied to sales, with funnel and basic map left out.
        ChartRecommend faceted = recommend(FACETED_CHART, field(0, "city", false, X, STRING), field(1, "region", false, X, STRING), field(2, "sales", true, Y, NUMBER));
        assertEquals(FACETED_CHART, faceted.getChartType());
        assertTrue(faceted.getMachCharts().stream().allMatch(m -> "sales".equals(m.getField())));
        assertTrue(faceted.getMachCharts().stream().noneMatch(m -> m.getChartType() == FUNNEL_CHART || m.getChartType() == BASIC_MAP));
    }

    @Test
    void chosenTypeIsKeptOrTurnedIntoItsFacetedVariant() {
        // An explicit type is kept as a single candidate with score 100 and no field.
        ChartRecommend bar = recommend(BAR_CHART, field(0, "region", false, X, STRING), field(1, "sales", true, Y, NUMBER));
        assertEquals(BAR_CHART, bar.getChartType());
        assertEquals(List.of(new MatchChart(BAR_CHART, null, 100f)), bar.getMachCharts());

        // A progress bar over two measures is expected to become its faceted variant, with one
        // candidate per measure in column order.
        ChartRecommend progress = recommend(PROGRESS_BAR_CHART, field(0, "sales", true, Y, NUMBER), field(1, "profit", true, Y, NUMBER));
        assertEquals(PROGRESS_TO_FACETED_CHART, progress.getChartType());
        assertEquals(List.of("sales", "profit"), progress.getMachCharts().stream().map(MatchChart::getField).toList());
        // A box plot with one dimension and two measures is expected to switch to its faceted form
        // as well.
        assertEquals(BOX_PLOT_TO_FACETED_CHART, recommend(BOX_PLOT_CHART, field(0, "region", false, X, STRING),
                field(1, "sales", true, Y, NUMBER), field(2, "profit", true, Y, NUMBER)).getChartType());
        // TABLE is kept even with a single dimension and no measure.
        assertEquals(TABLE, recommend(TABLE, field(0, "region", false, X, STRING)).getChartType());
    }

    @Test
    void unknownAndUnsupportedTypesAreRefused() {
        // Code 99 matches no chart type, SYMBOL_MAP has no adapter, an empty column list raises
        // ChartException, and a funnel over one dimension and two measures is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> BasicChartTypeEnum.getChartType(99));
        assertNull(ChartAdapterFactory.getAdapter(SYMBOL_MAP));
        assertThrows(ChartException.class, () -> recommend(FACETED_CHART));
        assertThrows(IllegalArgumentException.class, () -> recommend(FUNNEL_CHART, field(0, "region", false, X, STRING),
                field(1, "sales", true, Y, NUMBER), field(2, "profit", true, Y, NUMBER)));
    }
}
