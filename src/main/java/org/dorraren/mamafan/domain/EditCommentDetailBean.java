/*
 * Response wrapper for one item and its comments. RetBean holds the item's author, content and
 * counts, and its comments list holds CommentDetailBean entries.
 */
package org.dorraren.mamafan.domain;

import java.util.List;

public class EditCommentDetailBean {
	public String status;
	public String error;
	public String clientId;
	public String pid;
	public RetBean ret;
	public class RetBean{
		public String id;
		public String createrName;
		public String userName;
		public String sex;
		public String cityName;
		public String nickName;
		public String image;
		public String clipPrefix;
		public String clipUrl;
		public String createdateTime;
		public String content;
		public String type;
		public String ctotal;
		public String ptotal;
		public String isPraise;
		public String img;
		public List<CommentDetailBean> comments;
		/**
		 * Nested inside RetBean, which is itself an inner class, so each comment object is bound
		 * to an enclosing RetBean instance.
		 */
		public class CommentDetailBean{
			public String cityName;
			public String isPraise;
			public String id;
			public String userName;
			public String sex;
			public String ptotal;
			public String nickName;
			public String createdateTime;
			public String image;
			public String userId;
			public String words;
			public String clipurlId;
		}
	}
}
