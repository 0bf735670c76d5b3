/*
 * Synthesis request settings that toJson serialises to JSON. Optional settings use boxed types and
 * stay null until set; text is the only field that toJson requires. toJson stores the given client
 * id in the object and then lets org.json build the JSON from the public getters.
 */
package com.eltanix.tts.client.domain;

import com.eltanix.tts.client.utils.Utils;
import org.json.JSONObject;

public class PTTSReqParam {
	private String text; // 需要合成的文本
	private String voice_name; // 发音人
	private Integer bit; // 位数
	private Integer sample_rate; // 采样率
	private Float volume; // 音量
	private Float speed; // 朗读速度
	private Float pitch; // 音调
	private Integer tag_mode; // 是否解析tag
	private Integer eng_mode; // 英文发音类型
	private String language;	//语言
	private String format;	//返回格式
	private Long start_byte; //从第多少个字节开始传输
	private String client_id;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getVoice_name() {
		return voice_name;
	}
	public void setVoice_name(String voice_name) {
		this.voice_name = voice_name;
	}
	public Integer getBit() {
		return bit;
	}
	public void setBit(Integer bit) {
		this.bit = bit;
	}
	public Integer getSample_rate() {
		return sample_rate;
	}
	public void setSample_rate(Integer sample_rate) {
		this.sample_rate = sample_rate;
	}
	public Float getVolume() {
		return volume;
	}
	public void setVolume(Float volume) {
		this.volume = volume;
	}
	public Float getSpeed() {
		return speed;
	}
	public void setSpeed(Float speed) {
		this.speed = speed;
	}
	public Float getPitch() {
		return pitch;
	}
	public void setPitch(Float pitch) {
		this.pitch = pitch;
	}
	public Integer getTag_mode() {
		return tag_mode;
	}
	public void setTag_mode(Integer tag_mode) {
		this.tag_mode = tag_mode;
	}
	public Integer getEng_mode() {
		return eng_mode;
	}
	public void setEng_mode(Integer eng_mode) {
		this.eng_mode = eng_mode;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public Long getStart_byte() {
		return start_byte;
	}
	public void setStart_byte(Long start_byte) {
		this.start_byte = start_byte;
	}
	public String getClient_id() {
		return client_id;
	}
	/**
	 * Private, so the id can only be set through toJson, which overwrites any value left from an
	 * earlier call.
	 */
	private void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	/**
	 * Throws RuntimeException when text is empty according to Utils.isEmpty, before client_id is
	 * touched. A null client_id argument is stored as null.
	 */
	public String toJson(String client_id) {
		if(Utils.isEmpty(text)) {
			throw new RuntimeException("text参数不能为空");
		}
		
		setClient_id(client_id);
		// Key names follow the getters: getVoice_name gives "voice_name" and getSample_rate gives
		// "sample_rate", which matches the field names.
		return new JSONObject(this).toString();
	}
	
}
