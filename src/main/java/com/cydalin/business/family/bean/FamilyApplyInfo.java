/*
 * Holds one family join request as plain public fields, with three status strings that the status
 * field is compared against; toString reports the requester's identity, contact and status fields.
 */
package com.cydalin.business.family.bean;

public class FamilyApplyInfo {
	public static final String STATUS_NEW = "new";
	public static final String STATUS_REJECT = "reject";
	public static final String STATUS_APPROVE = "approve";
	
	public int id;
	public int user_id;
	public String username;
	public String phone;
	public String email;
	public String avatar;
	public String ctime;
	public String status;
	public String family_header;
	public String name;
	public int home_id;
	
	@Override
	public String toString() {
		// Null fields print as "null" through StringBuilder.append; family_header, name and
		// home_id are not part of the text.
		StringBuilder builder = new StringBuilder();
		builder.append("FamilyApplyInfo [id=").append(id);
		builder.append(", user_id=").append(user_id);
		builder.append(", username=").append(username);
		builder.append(", phone=").append(phone);
		builder.append(", email=").append(email);
		builder.append(", avatar=").append(avatar);
		builder.append(", ctime=").append(ctime);
		builder.append(", status=").append(status);
		builder.append("]");
		return builder.toString();
	}
	
}
