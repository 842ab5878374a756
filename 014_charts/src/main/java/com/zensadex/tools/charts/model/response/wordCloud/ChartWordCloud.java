/*
 * Describes a word cloud chart for JSON output: type, data in a DataItem, the value and name field
 * names and a series field, set through one-line setters and read through matching getters.
 */
package com.zensadex.tools.charts.model.response.wordCloud;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zensadex.tools.charts.model.response.common.DataItem;

public class ChartWordCloud<T> {
    private String type;
	
	@JsonInclude
	private DataItem<T> data;

	@JsonProperty("valueField")
	private String valueField;

	@JsonProperty("nameField")
	private String nameField;

	/**
	 * Unannotated, but Jackson derives the same key seriesField from its getter and setter.
	 */
	private String seriesField;

	public void setType(String type){this.type=type;}
	public void setData(DataItem<T> data){this.data=data;}
	@JsonProperty("valueField")
	public void setValueField(String valueField){this.valueField=valueField;}
	@JsonProperty("nameField")
	public void setNameField(String nameField){this.nameField=nameField;}
	public void setSeriesField(String seriesField){this.seriesField=seriesField;}


	public String getType(){return this.type;}
	public DataItem<T> getData(){return this.data;}
	public String getValueField(){return this.valueField;}
	public String getNameField(){return this.nameField;}
	public String getSeriesField(){return this.seriesField;}

	@Override
	public String toString() {
		return "ChartWordCloud(type=" + this.getType() + ", data=" + this.getData() + ", valueField=" + this.getValueField() + ", nameField=" + this.getNameField() + ", seriesField=" + this.getSeriesField() + ")";
	}

}
