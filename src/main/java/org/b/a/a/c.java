package org.b.a.a;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/** Splits JSON text into the tokens that the parser reads. */
final class c {
	private PushbackReader reader;
	private int position;

	final void a(Reader input) {
		reader = new PushbackReader(input);
		position = 0;
	}

	/** Position of the last character read. */
	final int a() {
		return position;
	}

	private int next() throws IOException {
		int ch = reader.read();
		if (ch != -1) {
			position++;
		}
		return ch;
	}

	/** The next token, or null at the end of the text. */
	final d b() throws IOException, b {
		int ch = next();
		while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
			ch = next();
		}
		switch (ch) {
		case -1:
			return null;
		case '{':
			return new d(1, null);
		case '}':
			return new d(2, null);
		case '[':
			return new d(3, null);
		case ']':
			return new d(4, null);
		case ',':
			return new d(5, null);
		case ':':
			return new d(6, null);
		case '"':
			return new d(0, string());
		}
		StringBuilder word = new StringBuilder();
		while (ch != -1 && "{}[],:\" \t\r\n".indexOf(ch) < 0) {
			word.append((char) ch);
			ch = next();
		}
		if (ch != -1) {
			reader.unread(ch);
			position--;
		}
		String text = word.toString();
		if (text.equals("true") || text.equals("false")) {
			return new d(0, Boolean.valueOf(text));
		}
		if (text.equals("null")) {
			return new d(0, null);
		}
		try {
			if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
				return new d(0, Double.valueOf(text));
			}
			return new d(0, Long.valueOf(text));
		} catch (NumberFormatException e) {
			throw new b(position, 0, text);
		}
	}

	private String string() throws IOException, b {
		StringBuilder text = new StringBuilder();
		for (int ch = next(); ch != '"'; ch = next()) {
			if (ch == -1) {
				throw new b(position, 0, text.toString());
			}
			if (ch == '\\') {
				ch = next();
				switch (ch) {
				case 'b': ch = '\b'; break;
				case 'f': ch = '\f'; break;
				case 'n': ch = '\n'; break;
				case 'r': ch = '\r'; break;
				case 't': ch = '\t'; break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++) {
						hex[i] = (char) next();
					}
					try {
						ch = Integer.parseInt(new String(hex), 16);
					} catch (NumberFormatException e) {
						throw new b(position, 0, new String(hex));
					}
					break;
				case -1:
					throw new b(position, 0, text.toString());
				}
			}
			text.append((char) ch);
		}
		return text.toString();
	}
}
