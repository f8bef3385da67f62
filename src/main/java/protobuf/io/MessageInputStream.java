/*
 * Exposes a protobuf message as a gRPC input stream that serializes lazily. While message is set
 * nothing has been read yet, and drainTo or a read large enough for the whole message writes it
 * straight to the destination. A smaller read or a single-byte read turns it into byteStream,
 * which later reads and drainTo consume. Once message is cleared getMessage throws, and after both
 * fields are null reads return -1 while available and drainTo return 0.
 */
package protobuf.io;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.grpc.KnownLength;
import io.grpc.Drainable;

import com.google.common.io.ByteStreams;

final class MessageInputStream extends InputStream implements Drainable, KnownLength {
  private MessageLite message;
  private final Parser<?> parser;
  private ByteArrayInputStream byteStream;

  MessageInputStream(MessageLite message, Parser<?> parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int drainTo(OutputStream out) throws IOException {
    int written;
    if (message != null) {
      // The size is taken before writeTo because the message is dropped afterwards; after a
      // partial read, only the remaining buffered bytes are copied and counted.
      written = message.getSerializedSize();
      message.writeTo(out);
      message = null;
    } else if (byteStream != null) {
      // Write the contents to the output stream.
      written = (int) ByteStreams.copy(byteStream, out);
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

  MessageLite getMessage() {
    if (message == null) {
      throw new IllegalStateException("message not available");
    }
    return message;
  }

  Parser<?> getParser() {
    return parser;
  }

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
      // An empty message serializes to zero bytes, so it reports end of stream at once.
      if (size == 0) {
        message = null;
        byteStream = null;
        return -1;
      } else if (len >= size) {
        // The whole message fits, so serialize it straight into b
        CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
        message.writeTo(output);
        output.flush();
        // Throws if fewer than size bytes were written, which would leave part of the promised
        // range of b unfilled.
        output.checkNoSpaceLeft();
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
