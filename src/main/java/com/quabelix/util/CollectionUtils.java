package com.quabelix.util;

import com.quabelix.io.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Array and list helpers. */
public final class CollectionUtils {

	/** A conversion that may throw a checked exception. */
	@FunctionalInterface
	public interface Converter<A, B> {
		B convert(A value) throws Exception;
	}

	private CollectionUtils() {
	}

	/** Both arrays joined, in an array of the first one's component type. */
	public static Object[] addToArray(Object[] first, Object[] second) {
		// Arrays.copyOf keeps the runtime component type of first, so an element of second that is
		// not of that type makes arraycopy throw ArrayStoreException.
		Object[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/** The converted elements; an element whose conversion fails is logged and left out. */
	public static <A, B> List<B> safeConvert(List<A> values, Converter<? super A, ? extends B> converter) {
		List<B> result = new ArrayList<>();
		// A null list gives an empty, modifiable list, never null.
		if (values == null) {
			return result;
		}
		for (A value : values) {
			try {
				// A null returned by the converter is added like any other result.
				result.add(converter.convert(value));
			} catch (Exception e) {
				LogManager.logError(e);
			}
		}
		return result;
	}
}
