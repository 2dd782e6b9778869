/*
 * Declares typed reads by key, each wrapped in OptionalValue so an absent key can be told apart
 * from a value. Default methods route geometry reads to getStatus, entity references to the UUID
 * readers, and field mapping to registerListener. OptionalValue holds a present flag and a value.
 * ifPresent, accept and set all run a consumer only when present, and map lets the mapper return
 * its own OptionalValue.
 */
package com.apps.lifecycle;

import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.locationtech.jts.geom.Geometry;

public interface DataAccess
{
	<T extends Enum<T>> OptionalValue<T> getEnum(String key, Class<T> c);

	OptionalValue<URL> getUrl(String key);

	<K, V> OptionalValue<Map<K, V>> getMap(String key, Class<K> keyClass, Class<V> valueClass);

	<E> OptionalValue<List<E>> getList(String key, Class<E> elementClass);

	OptionalValue<Date> getDate(String key);

	OptionalValue<String> getString(String key);

	OptionalValue<Float> getFloat(String key);

	OptionalValue<Double> getDouble(String key);

	OptionalValue<Integer> getInt(String key);

	OptionalValue<Long> getLong(String key);

	OptionalValue<Boolean> getBoolean(String key);

	OptionalValue<UUID> getUuid(String key);

	OptionalValue<Timestamp> getTimestamp(String key);

	OptionalValue<Time> getTime(String key);

	OptionalValue<UUID> getOptionalUuid(String key);

	/** Reads a geometry column; the readers and the tables call it by this name. */
	OptionalValue<Geometry> getStatus(String key);

	/**
	 * Gives the same result as getStatus, under the geometry name.
	 */
	default OptionalValue<Geometry> getGeometry(String key)
	{
		return getStatus(key);
	}

	OptionalValue<List<UUID>> getUuidList(String key);

	/** A reference to another entity is its sync id. */
	default OptionalValue<UUID> getReference(String key)
	{
		return getUuid(key);
	}

	/**
	 * Reads a list of references as their UUID list.
	 */
	default OptionalValue<List<UUID>> getReferences(String key)
	{
		return getUuidList(key);
	}

	void registerListener(StringMapper listener);

	/**
	 * Only registers the mapper; no field is read here.
	 */
	default void mapFields(StringMapper mapper)
	{
		registerListener(mapper);
	}

	<T> OptionalValue<T> get(String name, Class<T> type);

	class OptionalValue<T>
	{
		/**
		 * ABSENT has present false; map returns it for any value that is not present.
		 */
		public static final OptionalValue<?> ABSENT = new OptionalValue<Object>();
		/**
		 * EMPTY is built with present true and a null value, so ifPresent on it still calls the
		 * consumer, with null.
		 */
		public static final OptionalValue<?> EMPTY = new OptionalValue<Object>(true);

		public final boolean present;
		public final T value;

		public OptionalValue()
		{
			this.present = false;

			this.value = null;
		}

		public OptionalValue(T value)
		{
			this.present = true;

			this.value = value;
		}

		public OptionalValue(boolean present)
		{
			this.present = present;

			this.value = null;
		}

		/**
		 * A null value yields the shared EMPTY, which counts as present; for example,
		 * ofNullable(null).ifPresent(c) calls c with null. A non-null value gets a new instance.
		 */
		public static <T> OptionalValue<T> ofNullable(T value)
		{
			if (value == null)
			{
				return OptionalValue.<T>of();
			}

			return OptionalValue.<T>of(value);
		}

		public static <T> OptionalValue<T> of()
		{
			// Returns the shared EMPTY instance cast to the caller's type; no new object is made.
			return (OptionalValue<T>) EMPTY;
		}

		public static <T> OptionalValue<T> of(T value)
		{
			return new OptionalValue<T>(value);
		}

		public void ifPresent(ValueConsumer<? super T> consumer)
		{
			if (this.present)
			{
				consumer.accept(this.value);
			}
		}

		/**
		 * accept and set are both aliases of ifPresent.
		 */
		public void accept(ValueConsumer<? super T> consumer)
		{
			ifPresent(consumer);
		}

		public void set(ValueConsumer<? super T> consumer)
		{
			ifPresent(consumer);
		}

		/**
		 * Rejects a null mapper even when nothing is present. A value that is not present
		 * short-circuits to ABSENT; otherwise the mapper's own OptionalValue is returned as is,
		 * without further wrapping.
		 */
		public <U> OptionalValue<U> map(ValueMapper<T, U> mapper)
		{
			if (mapper == null)
			{
				throw new NullPointerException();
			}

			if (!this.present)
			{
				return (OptionalValue<U>) ABSENT;
			}
			else
			{
				return mapper.apply(this.value);
			}
		}
	}

	interface ValueMapper<T, R>
	{
		OptionalValue<R> apply(T value);
	}

	interface ValueConsumer<T>
	{
		void accept(T value);
	}
}
