// Stand-in for the card reader's slip printer, shared by both reader stand-ins: printed lines are
// appended to a plain-text file (system property hxcb.printer, default target/printer.txt).
package com.valravex.icrinterface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class PrinterFile {

	/**
	 * 打印一张票据：逐行追加到打印文件，票据之间以虚线分隔
	 */
	public static void print(List<String> lines) throws IOException {
		File file = new File(System.getProperty("hxcb.printer", "target/printer.txt"));
		if (file.getAbsoluteFile().getParentFile() != null)
			file.getAbsoluteFile().getParentFile().mkdirs();
		List<String> out = new ArrayList<String>(lines);
		out.add("--------------------------------");
		Files.write(file.toPath(), out, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
