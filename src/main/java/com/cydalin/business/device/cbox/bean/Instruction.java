/*
 * One scene instruction, made of an id, a type that defaults to 1, a target device id, an action
 * and a payload string. Scene requests and responses carry lists of these, and clone gives a copy
 * that can be changed without touching the source.
 */
package com.cydalin.business.device.cbox.bean;

public class Instruction implements Cloneable{
	public int id;
	public int type = 1;
	public String dev_id;
	public String action;
	public String payload;

	public Instruction() {
	}

	// the argument is ignored
	public Instruction(int unused) {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, so the assignments below only repeat it. The
		// copy shares the same String objects, because strings are copied by reference.
		Instruction instruction = (Instruction)super.clone();
		instruction.id = this.id;
		instruction.type = this.type;
		instruction.dev_id = this.dev_id;
		instruction.action = this.action;
		instruction.payload = this.payload;
		return instruction;
	}
	@Override
	public String toString() {
		return "Instruction [id=" + id + ", type=" + type + ", dev_id="
				+ dev_id + ", action=" + action + ", payload=" + payload + "]";
	}

}
