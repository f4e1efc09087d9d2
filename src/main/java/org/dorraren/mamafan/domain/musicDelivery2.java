/*
 * Holds the same status fields as musicDelivery, but ret has just one pain list and one nopain
 * list of musicDelivery.Item, with no Acm to Dcm grouping.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

/**
 * 音乐传递实体类
 * 
 * 
 */
public class musicDelivery2 {

    public String error;
    public String status;
    public String clientId;
    public String pid;
    public Ret ret;

    public class Ret {
        public List<musicDelivery.Item> pain;
        public List<musicDelivery.Item> nopain;
    }
}
