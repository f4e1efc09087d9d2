/*
 * Response wrapper whose ret is a list of RetEntity records.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

/**
 * 回转模型类
 *
 */
public class MyNew {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public List<RetEntity> ret;
		
}
