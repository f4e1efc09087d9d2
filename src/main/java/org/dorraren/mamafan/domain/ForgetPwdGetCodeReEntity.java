/*
 * Declares no fields or methods, so its instances carry no data.
 */
package org.dorraren.mamafan.domain;

public class ForgetPwdGetCodeReEntity {

}
