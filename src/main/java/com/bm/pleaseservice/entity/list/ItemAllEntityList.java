/*
 * Exposes one static, mutable list of ItemAllEntity objects shared across the whole process.
 */
package com.bm.pleaseservice.entity.list;

import com.bm.pleaseservice.entity.ItemAllEntity;

import java.util.ArrayList;
import java.util.List;

public class ItemAllEntityList {
	public static final List<ItemAllEntity> itemlist =  new ArrayList<ItemAllEntity>();
}
