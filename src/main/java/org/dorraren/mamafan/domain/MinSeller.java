/*
 * Response wrapper whose ret is a list of BabyServiceEntity seller records.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class MinSeller {

	public String error;
	public String status;
	public String clientId;
	public String pid;
	public List<BabyServiceEntity> ret;

}
