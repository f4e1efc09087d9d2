// Stand-in for the Tencent QQ SDK (sign-in and share service, not available here).
package com.tencent.tauth;

/** The error every QQ call reports: the service is not available here. */
public class UiError {
}
