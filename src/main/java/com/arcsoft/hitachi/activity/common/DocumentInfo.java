/*
 * Holds a document's name, path and type as given, and stores its size as a ready-formatted string
 * rather than a number.
 */
package com.arcsoft.hitachi.activity.common;

import java.text.DecimalFormat;

public class DocumentInfo {

	private String documentName;
	private String documentPath;
	private String documentSize;
	private String documentType;
	
	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentPath() {
		return documentPath;
	}

	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}

	public String getDocumentSize() {
		return documentSize;
	}

	/**
	 * The byte count is first truncated to whole kilobytes c, and both units are taken from c. For
	 * example, 1,572,864 bytes gives c = 1536, which prints as "1.50MB", while 1,536 bytes gives c
	 * = 1 and prints as "1KB".
	 */
	public void setDocumentSize(long size) {
		int kb = 1024;
		long c = size / kb;
		if (c == 0) {
			this.documentSize = size + "byte";
		} else if (c < kb) {
			DecimalFormat format = new DecimalFormat("0");
			this.documentSize = format.format(c) + "KB";
		} else {
			DecimalFormat format = new DecimalFormat("0.00");
			float fc = 1.0f * c / kb;
			this.documentSize = format.format(fc) + "MB";
		}
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
}
