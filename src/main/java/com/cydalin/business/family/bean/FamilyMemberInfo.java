/*
 * Holds one family member's profile fields and supports Java serialization; the constructor leaves
 * avatar and md5_file null for separate assignment.
 */
package com.cydalin.business.family.bean;

import java.io.Serializable;

public class FamilyMemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int user_id;
	public String name;
	public String avatar;
	public String md5_file;
	public String role;
	public String phone;

	public FamilyMemberInfo(int userId, String name, String role,String phone) {
		this.user_id = userId;
		this.name = name;
		this.role=role;
		this.phone = phone;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FamilyMemberInfo [user_id=").append(user_id).append(", name=").append(name).append(", avatar=")
				.append(avatar).append(", md5_file=").append(md5_file).append(", role=").append(role).append(", phone=")
				.append(phone).append("]");
		return builder.toString();
	}
}
