/*
 * Exposes one static, mutable list of ItemOfferEntity objects that any code in the process can
 * read or change.
 */
package com.bm.pleaseservice.entity.list;

import com.bm.pleaseservice.entity.ItemOfferEntity;

import java.util.ArrayList;
import java.util.List;

public class ItemOfferEntityList {
	public static final List<ItemOfferEntity> itemOfferlist =  new ArrayList<ItemOfferEntity>();
}
