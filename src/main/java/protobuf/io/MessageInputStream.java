package protobuf.io;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.e1_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lc.q0_2;
import lc.w_2;

import protobuf.io.b_2;

/**
 * Holds the message until the first read. Then the bytes move to byteStream or are consumed, and
 * once both are null the stream is at its end.
 */
final class MessageInputStream extends InputStream implements w_2, q0_2 {
  private MessageLite message;
  private final e1_2<?> parser;
  private ByteArrayInputStream byteStream;

  MessageInputStream(MessageLite message, e1_2<?> parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int a(OutputStream out) throws IOException {
    int written;
    if (message != null) {
      written = message.getSerializedSize();
      message.d(out);
      message = null;
    } else if (byteStream != null) {
      // Write the contents to the output stream.
      written = (int) b_2.a(byteStream, out);
      byteStream = null;
    } else {
      written = 0;
    }
    return written;
  }

  @Override
  public int available() {
    if (message != null) {
      return message.getSerializedSize();
    } else if (byteStream != null) {
      return byteStream.available();
    } else {
      return 0;
    }
  }

  /**
   * Valid only before any read or drain, since those clear message.
   */
  MessageLite getMessage() {
    if (message == null) {
      throw new IllegalStateException("message not available");
    }
    return message;
  }

  e1_2<?> getParser() {
    return parser;
  }

  /**
   * The first read turns the message into bytes, and later reads come from byteStream.
   */
  @Override
  public int read() {
    if (message != null) {
      byteStream = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    return byteStream != null ? byteStream.read() : -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (message != null) {
      int size = message.getSerializedSize();
      // An empty message reports end of stream at once.
      if (size == 0) {
        message = null;
        byteStream = null;
        return -1;
      } else if (len >= size) {
        // The whole message fits, so serialize it straight into b
        CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
        message.writeTo(output);
        output.c0();
        output.d();
        message = null;
        byteStream = null;
        return size;
      } else {
        // future reads will go through byteStream
        byteStream = new ByteArrayInputStream(message.toByteArray());
        message = null;
      }
    }
    return byteStream != null ? byteStream.read(b, off, len) : -1;
  }
}
