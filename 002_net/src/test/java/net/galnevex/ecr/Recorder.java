/*
 * Keeps the latest success, the latest error and every progress code in arrival order, for tests
 * to read after the call returns. Each callback overwrites only its own field, so a reused
 * Recorder still shows an older error after a later success.
 */
package net.galnevex.ecr;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.galnevex.ecr.manager.onApiResponseListener;

/**
 * Keeps what an ECRWrapper call hands its listener.
 */
public class Recorder<T> implements onApiResponseListener<T> {
	T success;
	String error;
	final List<String> ecr = new ArrayList<>();

	@Override
	public void onSuccess(T response) {
		success = response;
	}

	@Override
	public void onError(String code, String message) {
		error = code + " " + message;
	}

	@Override
	public void onECRMessage(String code, String message) {
		ecr.add(code);
	}

	/**
	 * What the run prints on System.out.
	 */
	static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// printed restores System.out in finally, even if run throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}
