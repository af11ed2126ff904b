/*
 * Holds one product kind's enum id, display name, icon, category and the names of the actions it
 * supports.
 */
package com.cydalin.business.product.bean;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo {
	public ProductType id;
	public String name;
	public int icon;
	public String cateId;
	public String iconUrl;
	public String cateName;
	public ArrayList<String> supportActions = new ArrayList<String>();

	public ProductInfo() {
	}
	
	public ProductInfo(ProductType id, String name, String cateId) {
		super();
		this.id = id;
		this.name = name;
		this.cateId = cateId;
	}

	/**
	 * Appends the given actions and keeps duplicates; null or empty lists leave supportActions
	 * unchanged.
	 */
	public void addSupportActions(List<String> actions) {
		if(actions != null && actions.size() > 0) {
			supportActions.addAll(actions);
		}
	}

	@Override
	public String toString() {
		return "ProductInfo [id=" + id + ", name=" + name + ", icon=" + icon
				+ ", cateId=" + cateId + ", cateName=" + cateName
				+ ", supportActions=" + supportActions + "]";
	}
	
}
