/*
 * Prints delimited rows to standard output through DelimetedFileTarget's row writing; the
 * constructor supplies a System.out writer, so open only resets the counters.
 */
package kr.co.lansano.live.migrator.target.impl;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import kr.co.lansano.live.migrator.exception.TaskOpenException;

public class ConsoleMigrationTarget extends DelimetedFileTarget{

	public ConsoleMigrationTarget(){
		writer = new BufferedWriter(new OutputStreamWriter(System.out));
	}
	public void open(int mode, String uid) throws TaskOpenException {
		resetCounter();
	}
	// System.out stays open
	@Override
	public void close() {
	}
}
