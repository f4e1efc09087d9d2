/*
 * Public-field data holder. The top level holds status strings and ret, which groups Item lists
 * under four nested types, Acm through Dcm, and each of these splits into nopain and pain lists.
 * Each Item holds its own list of ResourceInfo records, so the data nests four levels deep. Every
 * field is a String or a List, so callers parse any numbers themselves.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

/**
 * 音乐传递实体类
 * 
 * 
 */
public class musicDelivery {
	
    public String error;
    public String status;
    public String clientId;
    public String pid;
    public Ret ret;
    
    
	/**
	 * Acm, Bcm, Ccm and Dcm have the same two fields, so code that reads one of their lists works
	 * the same on the others.
	 */
	public class Ret {
        public Acm Acm;
        public Bcm Bcm;
        public Ccm Ccm;
        public Dcm Dcm;
	}
    public class Acm {
        public List<Item> nopain;
        public List<Item> pain;
	}
    public class Bcm {
        public List<Item> nopain;
        public List<Item> pain;
	}
    public class Ccm {
        public List<Item> nopain;
        public List<Item> pain;
	}
    public class Dcm {
        public List<Item> nopain;
        public List<Item> pain;
	}
	
    /**
     * Paging fields sit beside the entry's own data. musicDelivery2 reuses this type for its
     * lists.
     */
    public class Item {
        public String currentPage;
        public String pageSize;
        public String id;
        public String cm;
        public String birth;
        public String is_Pain;
        public String ctime;
        public String limit;
        public String offset;
        public List<ResourceInfo> resourceInfo;
	}
    public class ResourceInfo {
        public String seriesId;
        public String brandId;
        public String useScene;
        public String tags;
        public String id;
        public String resourceName;
        public String resourceType;
        public String expandedName;
        public String displayName;
        public String resourceUrl;
        public String remark;
        public String createrId;
        public String createrName  ;
        public String createDateTime;
        public String isDeleteFlag;
        public String lyrics;
        public String currentPage;
        public String pageSize;
        public String limit;
        public String offset;
        public String storeID;
        public String resourceCode;
	}
	
 
    
    
}
