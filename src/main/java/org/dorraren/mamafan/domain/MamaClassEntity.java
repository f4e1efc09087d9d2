/*
 * Response wrapper whose ret is a list of BeiYunEntity.Lessons, so the lesson fields are defined
 * in that class.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

/**
 * 孕享课程----报名课程
 *
 */
public class MamaClassEntity {
    public String error;
    public String status;
    public String clientId;
    public String pid;

    public ArrayList<BeiYunEntity.Lessons> ret;
}
