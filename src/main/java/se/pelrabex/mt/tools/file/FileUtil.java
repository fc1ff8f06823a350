package se.pelrabex.mt.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Copying and deleting files and folders.
 */
public final class FileUtil
{
	/**
	 * Copies the file, replacing the target.
	 */
	public static void copy(File source, File target) throws IOException
	{
		// Copying a folder this way creates only an empty folder; use copyOverwriteDirectory for
		// contents.
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copies the folder with all it holds into the target folder (created when missing), replacing files there.
	 */
	public static void copyOverwriteDirectory(File source, File target) throws IOException
	{
		final Path from = source.toPath();
		final Path to = target.toPath();
		final List<Path> paths;
		// The walk holds open handles, so it is collected and closed before any copying. The order
		// is pre-order, so each folder comes before its contents.
		try (Stream<Path> walk = Files.walk(from))
		{
			paths = walk.collect(Collectors.toList());
		}
		for (Path path : paths)
		{
			// With source /a, the entry /a/b/c.txt goes to target/b/c.txt. The source itself maps
			// to the target.
			final Path dest = to.resolve(from.relativize(path).toString());
			if (Files.isDirectory(path))
			{
				// Existing folders are accepted. Files in the target that are not in the source
				// stay.
				Files.createDirectories(dest);
			}
			else
			{
				Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Deletes the file, or the folder with all it holds; nothing happens when it does not exist.
	 */
	public static void deltree(File file) throws IOException
	{
		if (!file.exists())
		{
			return;
		}
		final List<Path> paths;
		try (Stream<Path> walk = Files.walk(file.toPath()))
		{
			// Reverse order puts /x/a/b before /x/a before /x, so each folder is empty when it is
			// deleted.
			paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		}
		for (Path path : paths)
		{
			// The first failure stops the loop and leaves the remaining paths.
			Files.delete(path);
		}
	}
}
