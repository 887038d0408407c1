/*
 * Holds a title, code, count and optional duration; only the title and count can be read back.
 */
package app.model;

public class Record {
	private String title;

	private int code;
	public String getTitle() {
		return title;
	}
	private int count;
	private Long durationMs;

	/**
	 * Leaves code at 0.
	 */
	public Record(String vs, Long durationMs, int count) {
		this.title = vs;
		this.durationMs = durationMs;
		this.count = count;
	}

	public Record(int code, String title, Long durationMs, int count) {
		this.code = code;
		this.title = title;
		this.durationMs = durationMs;
		this.count = count;
	}
	/**
	 * Leaves title and durationMs null and both ints at 0.
	 */
	public Record() {}

	public int getCount() {
		return count;
	}
}
