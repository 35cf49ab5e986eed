package com.arcsoft.homerun.commondef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base of a table row. The subclass names its table with @Table and each stored field with
 * @Column; EntrySchema reads both.
 */
public abstract class Entry {
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Table {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Column {
		String value();
	}

	@Column("_id")
	public long id;
}
