/*
 * Reports whether a shader pack is in use and returns the shader mod's current pipeline object.
 * Both are looked up by reflection once, when the class loads. If the classes or methods are
 * absent, the suppliers return false and null, and a reflective failure at call time gives the
 * same results.
 */
package dev.evneno.client;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

final class ShaderState {
	private static final BooleanSupplier STATUS = status();

	private static BooleanSupplier status() {
		try {
			Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
			// The API instance is resolved once and reused by every later call.
			Object instance = api.getMethod("getInstance").invoke(null);
			Method enabled = api.getMethod("isShaderPackInUse");
			return () -> {
				try {
					return (Boolean) enabled.invoke(instance);
				} catch (ReflectiveOperationException e) {
					return false;
				}
			};
		} catch (ReflectiveOperationException | LinkageError e) {
			return () -> false;
		}
	}

	private static final Supplier<Object> PIPELINE = pipelineSupplier();

	private static Supplier<Object> pipelineSupplier() {
		try {
			Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
			Method manager = iris.getMethod("getPipelineManager");
			// getPipelineNullable is looked up on the declared return type of getPipelineManager.
			Method current = manager.getReturnType().getMethod("getPipelineNullable");
			return () -> {
				try {
					Object value = manager.invoke(null);
					// A null manager gives null rather than a call through it.
					return value == null ? null : current.invoke(value);
				} catch (ReflectiveOperationException | LinkageError e) {
					return null;
				}
			};
		} catch (ReflectiveOperationException | LinkageError e) {
			return () -> null;
		}
	}

	static Object pipeline() {
		return PIPELINE.get();
	}

	static boolean enabled() {
		return STATUS.getAsBoolean();
	}
}
