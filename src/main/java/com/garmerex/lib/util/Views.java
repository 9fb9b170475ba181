package com.garmerex.lib.util;

import android.app.Activity;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Binds views to the fields and methods of classes marked {@link Injectable}: {@link InjectView} fields get the view
 * with their id, {@link OnClick} methods become the click listener of their view. An OnClick without an id takes the
 * id from the method name: {@code onAddContactClick} binds to {@code add_contact}.
 */
public class Views
{
	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
	public @interface Injectable
	{
	}

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
	public @interface InjectView
	{
		int value();
	}

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
	public @interface OnClick
	{
		int value() default 0;
	}

	public static void inject(Activity activity)
	{
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object target, View root)
	{
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass())
		{
			if (!cls.isAnnotationPresent(Injectable.class))
			{
				continue;
			}

			for (Field field : cls.getDeclaredFields())
			{
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject != null)
				{
					set(field, target, root.findViewById(inject.value()));
				}
			}

			for (final Method method : cls.getDeclaredMethods())
			{
				OnClick click = method.getAnnotation(OnClick.class);
				if (click == null)
				{
					continue;
				}

				int id = click.value() != 0 ? click.value() : root.getResources().getIdentifier(idName(method.getName()), "id", root.getContext().getPackageName());
				View view = id == 0 ? null : root.findViewById(id);
				if (view != null)
				{
					method.setAccessible(true);
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							try
							{
								if (method.getParameterTypes().length == 0)
								{
									method.invoke(target);
								}
								else
								{
									method.invoke(target, v);
								}
							}
							catch (Exception e)
							{
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Sets every injected view of the target back to null
	 */
	public static void reset(Object target)
	{
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass())
		{
			for (Field field : cls.getDeclaredFields())
			{
				if (field.isAnnotationPresent(InjectView.class))
				{
					set(field, target, null);
				}
			}
		}
	}

	/**
	 * onAddContactClick -> add_contact
	 */
	private static String idName(String methodName)
	{
		String name = methodName.replaceFirst("^on", "").replaceFirst("Click$", "");
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	private static void set(Field field, Object target, Object value)
	{
		try
		{
			field.setAccessible(true);
			field.set(target, value);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
}
