/*
 * Wraps a list of messages; Message is a non-static inner class that also implements Serializable.
 */
package com.bradador.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表Bean信息实体类
 */
public class MessageListBean {
	
	public List<Message> list;
	
	public class Message implements Serializable{
		public String id;
		public String title;
		public String content;
		public String addtime;
		public String read;
	}
}
