/*
 * Collects pid, system, version, app and appVer for a client ID request through setters; any value
 * left unset stays null.
 */
package org.dorraren.mamafan.domain;

/** p1001 申请客户端ID的请求体 */
public class ClientIdEntity {
	private String pid;
	private String system;
	private String version;
	private String app;
	private String appVer;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}
}
