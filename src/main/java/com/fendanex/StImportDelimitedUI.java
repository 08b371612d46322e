/*
 * Builds the import dialog's error texts from host resource keys, putting the file name into the
 * two file messages.
 */
package com.fendanex;

/**
 * Messages of the import delimited dialog, from the host's resources.
 */
public class StImportDelimitedUI {

	public static String getFileMsg(String filename) {
		return Resource.getMsgFormat(Resource.getUIEX("IMPORT_DELIMITED_MSG_FILE_NOT_FOUND"), filename);
	}

	public static String getIOMsg(String filename) {
		return Resource.getMsgFormat(Resource.getUIEX("IMPORT_DELIMITED_MSG_FILE_NOT_READ"), filename);
	}

	public static String getTooManyColsMsg() {
		return Resource.getUIEX("IMPORT_DELIMITED_MSG_TOO_MANY_COLS");
	}

	public static String getErrGeneralMsg() {
		return Resource.getUIEX("IMPORT_DELIMITED_MSG_ERROR");
	}
}
