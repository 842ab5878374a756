/*
 * Asks ChartAdapterFactory for the adapter of each chart type, feeds it a ChartParam and query
 * rows, and checks the config once Jackson turns it into a JSON tree, so assertions follow
 * serialized property names through JSON pointers. The helpers field, rows and recommend, and the
 * axis and data-type constants, come statically from ChartRecommendTest. The config overload that
 * takes a type and columns turns the fourth row's sales into text, so several checks show numeric
 * text converted to numbers. Other checks read back keys that the adapter generates.
 */
package com.zensadex.tools.charts.factory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensadex.tools.charts.enums.BasicChartTypeEnum;
import com.zensadex.tools.charts.exception.ChartException;
import com.zensadex.tools.charts.model.params.ChartAnnotationConfig;
import com.zensadex.tools.charts.model.params.ChartField;
import com.zensadex.tools.charts.model.params.ChartParam;
import com.zensadex.tools.charts.model.params.Settings;
import com.zensadex.tools.charts.model.response.ChartRecommend;
import com.zensadex.tools.charts.model.response.MatchChart;
import com.zensadex.tools.charts.processor.ChartDataProcessor;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static com.zensadex.tools.charts.enums.BasicChartTypeEnum.*;
import static com.zensadex.tools.charts.factory.ChartRecommendTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Chart configs built by the adapters that ChartAdapterFactory finds, called as the chart service
 * calls them.
 */
class ChartAdapterTest {

    /**
     * Shared columns used by most tests: REGION is a string field on X and SALES a number field on
     * Y.
     */
    static final ChartField REGION = field(0, "region", false, X, STRING), SALES = field(1, "sales", true, Y, NUMBER);

    /**
     * The chart type and the checked type get the same value, marks are empty, and the columns go
     * into a modifiable ArrayList rather than the fixed List.of.
     */
    static ChartParam param(BasicChartTypeEnum type, List<MatchChart> matches, List<ChartAnnotationConfig> annotations, ChartField... columns) {
        ChartParam param = new ChartParam();
        param.setChartType(type);
        param.setCheckChartType(type);
        param.setMachCharts(matches);
        param.setChartAnnotationConfig(annotations);
        param.setMarks(List.of());
        param.setColumns(new ArrayList<>(List.of(columns)));
        return param;
    }

    static JsonNode config(ChartParam param, List<Map<String, Object>> rows) {
        // A new ObjectMapper serializes the adapter result, so assertions see the JSON property
        // names, not the Java accessors.
        return new ObjectMapper().valueToTree(ChartAdapterFactory.getAdapter(param.getChartType()).getChartConfig(param, rows));
    }

    static JsonNode config(BasicChartTypeEnum type, List<ChartAnnotationConfig> annotations, ChartField... columns) {
        List<Map<String, Object>> rows = rows();
        // rows() must return a modifiable list of modifiable maps, because the fourth row's sales
        // is replaced with the text "40" here.
        rows.get(3).put("sales", "40");
        return config(param(type, null, annotations, columns), rows);
    }

    static List<Map<String, Object>> regionSales(Object... regionAndSales) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Arguments alternate region and sales; an odd count throws on the i + 1 read.
        for (int i = 0; i < regionAndSales.length; i += 2) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("region", regionAndSales[i]);
            row.put("sales", regionAndSales[i + 1]);
            rows.add(row);
        }
        return rows;
    }

    @ParameterizedTest
    @EnumSource(names = {"BAR_CHART", "DISCRETE_LINE_CHART", "DISCRETE_STACKED_AREA_CHART", "SCATTER_CHART"})
    void axisChartsCarryTheirFieldsConvertedRowsAndMarkLine(BasicChartTypeEnum type) {
        // An avg annotation on sales; for these non-horizontal charts its value is written to y,
        // not x.
        JsonNode node = config(type, List.of(new ChartAnnotationConfig("sales", "sales", null, "avg")), REGION, SALES);
        assertEquals(type.getCode(), node.get("type").asText());
        assertEquals("region", node.get("xField").asText());
        assertEquals("sales", node.get("yField").asText());
        // The text set by config comes out as a number, converted by the number data type of
        // SALES.
        assertTrue(node.at("/data/values/3/sales").isNumber());
        assertEquals(40, node.at("/data/values/3/sales").asInt());
        assertEquals("20.5", node.at("/markLine/0/y").asText());
        assertEquals("20.5", node.at("/markLine/0/label/text").asText());
    }

    @Test
    void drawsAConstantAnnotationLineOnce() {
        JsonNode node = config(BAR_CHART, List.of(new ChartAnnotationConfig("sales", "sales", 25, "constant")), REGION, SALES);
        // A constant annotation gives exactly one line, and the integer 25 is shown as 25.0.
        assertEquals(1, node.get("markLine").size());
        assertEquals("25.0", node.at("/markLine/0/label/text").asText());
    }

    @ParameterizedTest
    @EnumSource(names = {"PIE_CHART", "ROSE_CHART", "FUNNEL_CHART"})
    void shareChartsNameCategoryAndValue(BasicChartTypeEnum type) {
        JsonNode node = config(type, List.of(), REGION, SALES);
        assertEquals("region", node.get("categoryField").asText());
        assertEquals("sales", node.get("valueField").asText());
        // All four rows are kept in order, and row 3 again shows its text sales converted.
        assertEquals(4, node.at("/data/values").size());
        assertEquals("South", node.at("/data/values/3/region").asText());
        assertEquals(40, node.at("/data/values/3/sales").asInt());
    }

    @Test
    void boxPlotSummarisesEachCategory() {
        // Group A sorts to 1 through 9 plus 100. In group B the text "4" is parsed and the null
        // skipped, leaving 2 and 4.
        List<Map<String, Object>> rows = regionSales("A", 5, "A", 1, "A", 9, "A", 2, "A", 100, "A", 3, "A", 8, "A", 4, "A", 7, "A", 6, "B", "4", "B", 2, "B", null);
        JsonNode node = config(param(BOX_PLOT_CHART, null, List.of(), REGION, SALES), rows);
        assertEquals("region", node.get("seriesField").asText());
        JsonNode a = node.at("/data/values/0"), b = node.at("/data/values/1");
        assertEquals("A", a.get("xField").asText());
        // For A, n is 10. q1 sits at index 0.25 * 9 = 2.25, giving 3 + 0.25 = 3.25; the median at
        // 4.5 gives 5.5; q3 at 6.75 gives 7.75. The fences are 3.25 - 6.75 = -3.5 and 7.75 + 6.75
        // = 14.5, so the whiskers end at 1 and 9.
        assertEquals(List.of(1.0, 3.25, 5.5, 7.75, 9.0), List.of(a.get("minField").asDouble(), a.get("q1Field").asDouble(),
                a.get("medianField").asDouble(), a.get("q3Field").asDouble(), a.get("maxField").asDouble()));
        // 100 lies above the upper fence of 14.5, so it is the only outlier.
        assertEquals(100, a.at("/outliers/0").asInt());
        // For B, 2 and 4 interpolate to 2.5, 3 and 3.5; the fences at 1 and 5 hold both values, so
        // there are no outliers.
        assertEquals(List.of(2.0, 2.5, 3.0, 3.5, 4.0), List.of(b.get("minField").asDouble(), b.get("q1Field").asDouble(),
                b.get("medianField").asDouble(), b.get("q3Field").asDouble(), b.get("maxField").asDouble()));
        assertEquals(0, b.get("outliers").size());
    }

    @ParameterizedTest
    @EnumSource(names = {"DASHBOARD_CHART", "PROGRESS_BAR_CHART"})
    void singleMeasureGaugeAndProgressGetGeneratedKeys(BasicChartTypeEnum type) {
        // With no dimension the adapter generates the value and category keys, so the row is read
        // through the names it returns. The category cell holds the measure alias, and the
        // original sales key stays.
        JsonNode node = config(type, List.of(), SALES);
        JsonNode row = node.at("/data/values/0");
        assertEquals(10, row.get(node.get("valueField").asText()).asInt());
        assertEquals("sales", row.get(node.get("categoryField").asText()).asText());
        assertEquals(10, row.get("sales").asInt());
    }

    @Test
    void progressBarsByCategoryAndFacetedGaugesAndProgressShowTheMeasureValues() {
        JsonNode bars = config(PROGRESS_BAR_CHART, List.of(), REGION, SALES);
        // With REGION present the value key is still generated; row 3 carries the converted 40.
        assertEquals(40, bars.at("/data/values/3").get(bars.get("valueField").asText()).asInt());

        ChartField profit = field(2, "profit", true, Y, NUMBER);
        for (BasicChartTypeEnum type : List.of(PROGRESS_BAR_CHART, DASHBOARD_CHART)) {
            // The config is built from the type and match charts that recommend returns for two
            // measures.
            ChartRecommend recommended = recommend(type, SALES, profit);
            JsonNode faceted = config(param(recommended.getChartType(), recommended.getMachCharts(), List.of(), SALES, profit), rows());
            assertEquals(2, faceted.get("indicators").size());
            // Every indicator's key equals the valueField of its own spec, one indicator per
            // measure.
            faceted.get("indicators").forEach(indicator -> assertEquals(indicator.get("indicatorKey"), indicator.at("/chartSpec/valueField")));
            assertEquals(25, faceted.at("/records/1/sales").asInt());
        }
    }

    @Test
    void pivotTableAndTable() {
        // City on Y becomes the row header, region on X the column header and sales the indicator;
        // all four rows become records.
        JsonNode pivot = config(CROSS_TABULATION, List.of(), REGION, field(1, "city", false, Y, STRING), field(2, "sales", true, 2, NUMBER));
        assertEquals("city", pivot.at("/rows/0/dimensionKey").asText());
        assertEquals("region", pivot.at("/columns/0/dimensionKey").asText());
        assertEquals("sales", pivot.at("/indicators/0/indicatorKey").asText());
        assertEquals(4, pivot.get("records").size());
        assertThrows(ChartException.class, () -> config(CROSS_TABULATION, List.of(), REGION, SALES));

        // Two columns under one alias: the second is renamed, as the server renames it before its SQL.
        ChartParam param = param(TABLE, null, List.of(), field(0, "amount", true, Y, NUMBER),
                new ChartField(1, "amount2", "int", null, null, null, null, "measure", Y, NUMBER, "amount", null, null, null, 0));
        param.setSettings(new Settings());
        param.getSettings().setPageSize(20);
        // The row already uses the renamed key amount_1, and amount arrives as text.
        List<Map<String, Object>> rows = new ArrayList<>(List.of(new LinkedHashMap<>(Map.of("amount", "1.5", "amount_1", 2))));
        JsonNode table = config(param, rows);
        // Headers follow the columns in order, the second now renamed amount_1.
        assertEquals(List.of("amount", "amount_1"), List.of(table.at("/columns/0/field").asText(), table.at("/columns/1/field").asText()));
        assertEquals(1.5, table.at("/records/0/amount").asDouble());
        assertEquals(1, table.get("total").asInt());
        // total counts the rows given, and size echoes the page size from Settings.
        assertEquals(20, table.get("size").asInt());
    }

    @Test
    void facetedChartsDrawTheRecommendedChartPerMeasure() {
        ChartField city = field(0, "city", false, X, STRING), region = field(1, "region", false, X, STRING), sales = field(2, "sales", true, Y, NUMBER);
        ChartRecommend recommend = ChartStrategyFactory.getStrategy(List.of(city, region, sales), rows(), FACETED_CHART);
        JsonNode faceted = config(param(recommend.getChartType(), recommend.getMachCharts(), List.of(), city, region, sales), rows());
        assertEquals("city", faceted.at("/columns/0/dimensionKey").asText());
        // region, the higher-index X dimension, is the category inside each cell, leaving city as
        // the single column header.
        assertEquals(1, faceted.get("columns").size());
        // The best match for sales is a pie, so its spec names category and value fields instead
        // of axes.
        assertEquals("pie", faceted.at("/indicators/0/chartSpec/type").asText());
        assertEquals("region", faceted.at("/indicators/0/chartSpec/categoryField").asText());
        assertEquals("sales", faceted.at("/indicators/0/chartSpec/valueField").asText());
        // Records are the rows copied with the day value turned into date text.
        assertEquals("2024-01-01", faceted.at("/records/0/day").asText());

        JsonNode box = config(param(BOX_PLOT_TO_FACETED_CHART, List.of(new MatchChart(BOX_PLOT_CHART, "sales", 100f)), List.of(), city, region, sales), rows());
        // Records here are box-plot summaries whose xField joins the category values with a
        // hyphen.
        assertEquals("C0-East", box.at("/records/0/xField").asText());
        assertEquals(10, box.at("/records/0/medianField").asInt());
        // Measures are on Y, so the box spec puts the category region on x.
        assertEquals("region", box.at("/indicators/0/chartSpec/xField").asText());
    }

    @Test
    void cardMapWordCloudRadarAndRange() {
        JsonNode card = config(param(INDICATOR_CARD, null, List.of(), SALES), List.of(new LinkedHashMap<>(Map.of("sales", "12.5"))));
        assertEquals("sales", card.get("valueField").asText());
        assertEquals(12.5, card.at("/data/values/0/sales").asDouble());

        JsonNode map = config(BASIC_MAP, List.of(), REGION, SALES);
        assertEquals(List.of("region", "sales"), List.of(map.get("nameField").asText(), map.get("valueField").asText()));

        JsonNode cloud = config(WORD_CLOUD_CHART, List.of(), REGION);
        // With only a dimension, the word cloud's value field is generated as the dimension alias
        // plus a _COUNT suffix.
        assertEquals("region_COUNT", cloud.get("valueField").asText());
        assertEquals("East", cloud.at("/data/values/0/region").asText());

        JsonNode radar = config(RADAR_CHART, List.of(new ChartAnnotationConfig("sales", "sales", null, "max")), REGION, SALES);
        // On a radar the max line is written to radius as text, here the converted 40, and y stays
        // null.
        assertEquals("40.0", radar.at("/markLine/0/radius").asText());
        assertTrue(radar.at("/markLine/0/y").isNull());

        List<Map<String, Object>> rangeRows = regionSales("East", 3);
        // An extra sales_max key beside sales becomes the second yField entry, and its BigDecimal
        // value stays a number.
        rangeRows.getFirst().put("sales_max", new BigDecimal("9"));
        JsonNode range = config(param(RANGE_COLUMN_CHART, null, List.of(), REGION, SALES), rangeRows);
        assertEquals("sales_max", range.at("/yField/1").asText());
        assertEquals(9, range.at("/data/values/0/sales_max").asInt());
    }

    @Test
    void chartDataKeepsFourDecimals() {
        Object processed = ChartDataProcessor.processData(List.of(Map.of("v", 3.14159, "s", "1.50000", "t", "East")));
        // Numbers and numeric text become BigDecimal at scale 4, so 1.50000 becomes 1.5000, while
        // East stays text. Map.equals compares BigDecimal values with equals, which checks the
        // scale too.
        assertEquals(Map.of("v", new BigDecimal("3.1416"), "s", new BigDecimal("1.5000"), "t", "East"), ((List<?>) processed).getFirst());
    }

    @Test
    void cardShowsTheFirstMeasure() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("sales", "12.5");
        row.put("profit", 3);
        JsonNode card = config(param(INDICATOR_CARD, null, List.of(), SALES, field(2, "profit", true, Y, NUMBER)), List.of(row));
        // sales is put first in the row and listed first among the columns, and the card shows it
        // rather than profit.
        assertEquals(12.5, card.at("/data/values/0/sales").asDouble());
    }

    @Test
    void timeOfDayCategoryIsShownAsText() {
        List<Map<String, Object>> rows = regionSales("East", 3);
        rows.getFirst().put("at", Time.valueOf("10:30:00"));
        JsonNode node = config(param(BAR_CHART, null, List.of(), field(0, "at", false, X, TIME), SALES), rows);
        // java.sql.Time is a java.util.Date, which formatTime prints with a date part, so only the
        // time-of-day suffix is compared.
        assertTrue(node.at("/data/values/0/at").asText().endsWith("10:30:00"));
    }
}
