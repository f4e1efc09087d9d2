/*
 * A Serializable holder of product fields passed between screens. Every field is a public String
 * defaulting to "", so an unset field reads as empty instead of null, which the TextUtils.isEmpty
 * checks rely on.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;

public class ProductDetailBean implements Serializable{

	public String isDeleteFlag = "";
	public String productDesc = "";
	public String createrUser = "";
	public String productId = ""; // 数据id
	public String sellerId = "";
	public String stock = "";
	public String createTime = "";
	public String updateUser = "";
	public String updateTime = "";
	public String priceOld = "";
	public String productName = "";
	public String image = "";
	public String price = "";
	public String storeID = "";
	public String offset="";
	public String limit="";
	public String pageSize="";
	public String currentPage="";

}
