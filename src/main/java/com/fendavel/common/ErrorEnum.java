/*
 * Catalogue of download errors. Each constant pairs a numeric code with a translatable string
 * resource and an untranslated message, and it can carry the exception that caused it. Codes are
 * looked up by their value rather than by declaration order.
 */
package com.fendavel.common;

import android.content.Context;

import com.fendavel.justeuncalendrier.R;

public enum ErrorEnum {

	DOWNLOAD_FILE_INCORRECT_VALIDATION(100, R.string.download_file_incorrect_validation, "Fichier download\u00e9 ne commence pas par START"),
	DOWNLOAD_FILE_INCORRECT_VALIDATION_END(104, R.string.download_file_incorrect_validation_end, "Fichier download\u00e9 ne commence pas par END"),
	DOWNLOAD_FILE_MALFORMEDURLEXCEPTION(101, R.string.download_file_malformedurlexception, "Erreur download"),
	DOWNLOAD_FILE_EXCEPTION(102, R.string.download_file_exception, "Erreur download"),
	DOWNLOAD_FILE_SAVE_INTERNAL_STORAGE(103, R.string.download_file_save_internal_storage, "Erreur save du fichier sur l'appareil"),
	DOWNLOAD_FILE_DECRYPT(105, R.string.download_file_decrypt, "Erreur decrypt du fichier sur l'appareil"),
	DOWNLOAD_FILE_NO_DATA(106, R.string.download_file_no_data, "Erreur fichier download\u00e9 : aucune donn\u00e9e"),
	DOWNLOAD_FILE_NO_INTERNET(107, R.string.download_file_no_internet, "Aucune connexion internet"),
	DOWNLOAD_NO_CODE_TO_DOWNLOAD(108, R.string.download_file_no_code_provided, "Code obligatoire pour download de fichier"),
	;


	// Description de l'exception
	private Exception exception;

	// Identifiant chaine de carater R
	public Integer messageStringId;

	// Message interne et non traduit
	private String messageInterne;

	public Integer id;

    ErrorEnum(Integer id, Integer messageStringId, String message) {
		this.id = id;
		this.messageStringId = messageStringId;
		this.messageInterne = message;
	}

	/**
	 * Scans all constants in turn and returns null for a code that matches none, for example 109.
	 */
	public static ErrorEnum getErrorFromId(int id) {
		for (ErrorEnum ee : ErrorEnum.values()) {
			if (ee.id == id) {
				return ee;
			}
		}
		return null;
	}

	public Exception getException() {
		return exception;
	}

	public String getMessage(Context context) {
		// Resolves the string resource in the given context's locale.
		return context.getString(messageStringId);
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
