package com.cydalin.spotmau.dev.ipc.bean;

import java.util.List;

public class IpcStatusInfo extends DeviceAttributes {

	public int sgn;
	
	public int pas;// 端口状态

	public int rklc;//手动按键灯控制
	
	
	public int mdsc;
	public int scbc;//service scb connect status
	public int ses; // 短电量事件
	public int smt; //剩下的电量百分比
	public int lgs; // 光感开关

	public int pac;
	public int moas;


	public int tabc;//tamper alert button pressed counter
	public int atc; // all triggered talk cnt
	public int inbc; // intelligent night button counter pressed 

	public int tglc;// torch led key press counter
	public int rglmc; // torch led currrent mode 当前响应的闪灯模式
	public int rgbsc; // torch led on/off


	public int volc;// volumn key change counter  当前音量键变化启动计数
	/**
	 * Per the two comments, volc minus excc gives the volume key changes since the last clear.
	 */
	public int excc;// volume key change count at last clear operation


	public int hatc;// hover alert trigger counter
	public HaacConfig haac;

	public int has;
	public int hksc;

	
	public int frbc; // face recognition button counter 人脸识别按键计时
	public List<Integer> frmpc; // motion face recognition push
	public int frmdc; // face recognize motion detect counter

	public int frrcc; // face recognize remote control h264 count 遥控拍像和悬空拍像
	
	/**
	 * Intelligent pickup face remind  门铃识别人脸的标记
	 */
	public List<Integer> frhpc; 
	public int frhac; // face recognition hover alert counter 悬空侦测
	public int hasc; // hterm alert status counter

	public int des;
	public int rtac; // real time audio count 实时音频启动计数
	public int mdic;
	public int mdec; // message db error count

	public RgacConfig rgac;

	public int haec; //hterm alert event count
	
	/**
	 * The ring alert ring cnt 门铃响铃计数
	 */
	public int pwv;
	
	public MdacConfig mdac;
	
	public String wid; // mdb wifi mac地址
	public String ppid; // mdb 即时通通id
	public String ver; // MDB 硬件版本

	/**
	 * 名字
	 */
	public String sn;
 
	
	/**
	 * Position detection 位置侦测
	 */
	public PosConfig posc;	// 位置侦测
	
	public int res; // IPC 的mqtt重连次数计数
	public int cavs;// content alert voice status
	public int cavt; // content alert vioce type
	public int smuc; // system memory used  
	public int sduc; // storage device used 
	public int sdtc; // storage device total count 

	public int rgs;
	public int rgric; // the last response evnt id
	public int rgrcc; // the last response evnt count
	public int rgtc; // the last trigger spec cnt

	public int smtc;
	public int ust;


	/**
	 * MdacConfig, HaacConfig and RgacConfig have the same fields but are distinct types. A value
	 * of one cannot be assigned to another without copying.
	 */
	public static class MdacConfig {
        public int t;
        public int act;
    }

	public static class HaacConfig {
        public int t;
        public int act;
    }

	
	public static class PosConfig {
		public int t;//configure trigger 触发原因
		public int st;//Sub trigger
		public int ena;//enabled 配置更新原因
	}

	public static class RgacConfig {
        public int t;
        public int act;
    }
	
}
