/*
 * Input for an upload request: one or more files, an optional target path and an optional name.
 * The constructors and addFile build the file list. The setters and addFile return this, so calls
 * can be chained.
 */
package com.eltanix.tts.client.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileParam {
	private String filePath;
	private String fileName;
	private List<File> files;
	
	/**
	 * Leaves files null. addFile creates the list on first use, and PTTS.uploadVideo rejects a
	 * null list.
	 */
	public UploadFileParam() {}

	/**
	 * Stores the given list itself, so later changes to that list show up here.
	 */
	public UploadFileParam(List<File> files,String filePath) {
		this.files = files;
		this.filePath = filePath;
	}

	public UploadFileParam(File file,String filePath,String fileName) {
		files = new ArrayList<>();
		files.add(file);
		this.filePath = filePath;
		this.fileName = fileName;
	}
	
	public UploadFileParam(File file,String filePath) {
		files = new ArrayList<>();
		files.add(file);
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return filePath;
	}
	public UploadFileParam setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}
	public String getFileName() {
		return fileName;
	}
	public UploadFileParam setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	public List<File> getFiles() {
		return files;
	}
	
	public UploadFileParam addFile(File file) {
		if (files == null) {
			files = new ArrayList<>();
		}
		files.add(file);
		return this;
	}
}
