/*
 * Exposes one static, mutable list of MessageEntity objects shared across the whole process.
 */
package com.bm.pleaseservice.entity.list;

import com.bm.pleaseservice.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageEntityList {
	public static final List<MessageEntity> messagelist =  new ArrayList<MessageEntity>();
}
