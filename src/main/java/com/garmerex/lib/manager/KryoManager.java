package com.garmerex.lib.manager;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serialises objects with Kryo, to bytes (intent extras, saved state) and to files (user, feed caches). The class of
 * each object is written with it, so any model class can be read back without registering it first.
 */
public class KryoManager
{
	private static KryoManager instance;

	private final Kryo kryo;

	private KryoManager()
	{
		kryo = new Kryo();
		kryo.setRegistrationRequired(false);
		kryo.setReferences(true);
		kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
	}

	public static synchronized KryoManager getInstance()
	{
		if (instance == null)
		{
			instance = new KryoManager();
		}

		return instance;
	}

	public synchronized byte[] asBytes(Object object)
	{
		Output output = new Output(1024, -1);
		kryo.writeClassAndObject(output, object);
		return output.toBytes();
	}

	public synchronized <T> T fromBytes(byte[] bytes, Class<T> type)
	{
		return type.cast(kryo.readClassAndObject(new Input(bytes)));
	}

	public boolean fileExists(String path)
	{
		return new File(path).exists();
	}

	/**
	 * @return the object in the file, or null when the file can't be read
	 */
	public synchronized <T> T read(String path, Class<T> type)
	{
		try (Input input = new Input(new FileInputStream(path)))
		{
			return type.cast(kryo.readClassAndObject(input));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public synchronized void write(String path, Object object)
	{
		new File(path).getParentFile().mkdirs();
		try (Output output = new Output(new FileOutputStream(path)))
		{
			kryo.writeClassAndObject(output, object);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
