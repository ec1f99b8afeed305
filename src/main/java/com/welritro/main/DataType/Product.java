/*
 * Builds a product summary from a JSON object through the static parse factory, which always
 * returns a Product; a null object yields one with every field unset.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Product {
	public String createTime;
	public String dcityname;
	public String mr_name;
	public String pid;
	public String price;
	public String mainimage;
	public int routing_stock;
	public String freevisa;
	public String type;
	public String url;
	public Weilver weilver;

	public static Product parse(JSONObject jsonObject) {
		Product product = new Product();
		if (jsonObject != null) {
			product.type = jsonObject.optString("type");
			product.pid = jsonObject.optString("pid");
			product.createTime = jsonObject.optString("createtime");
			product.dcityname = jsonObject.optString("dcityname");
			product.mr_name = jsonObject.optString("mr_name");
			product.price = jsonObject.optString("price");
			product.mainimage = jsonObject.optString("mainimage");
			product.routing_stock = jsonObject.optInt("routing_stock");
			product.freevisa = jsonObject.optString("freevisa");
			product.url = jsonObject.optString("url");
			// Weilver is handed the same top-level object rather than a nested key, so it reads
			// its fields alongside the product's.
			product.weilver = new Weilver(jsonObject);
		}
		return product;
	}
}
