/*
 * Flat record of one seller or service outlet, holding contact details, address, location, licence
 * fields and paging values as public String fields with no logic. MinSeller returns a list of
 * these records.
 */
package org.dorraren.mamafan.domain;

import java.io.Serializable;

public class BabyServiceEntity implements Serializable{

	public String createDateTime;//创建日期
	public String phone;//电话
	public String selledCnt;//已卖数量
	public String remark;//备注
	public String createrName;//创建人
	public String tel;//电话
	public String img;//头像
	public String obligationOrg;
	public String city;//城市
	public String officeAddr;//办公地址
	public String id;//id
	public String tmpId;
	public String parentId;
	public String distance;//距离
	public String level;//等级
	public String area;//区域
	public String ordIndex;
	public String orgCode;
	public String name;//名称
	public String userId;//用户id
	public String sellerSign;
	public String province;//省
	/**
	 * Coordinates are text, so they must be parsed before any distance or map arithmetic. A null
	 * or non-numeric value fails at that parse step, not here.
	 */
	public String longitude;//经度
	public String latitude;//纬度
	public String storeID;
	public String offset;
	public String limit;
	public String businessScope;
	public String isDeleteFlag;
	public String charterCode;
	public String pageSize;
	public String regAddr;
	public String tDCodeId;
	public String category;
	public String sellerName;
	public String rType;
	public String relationId;
	public String charterEffectiveDate;
	public String authentication;
	public String createrId;
	public String currentPage;
	
}
