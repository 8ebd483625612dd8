package jsonencoder;

import com.alibaba.fastjson.JSON;

import encoder.TransportEncoder;

import java.io.IOException;
import java.io.Writer;

/** Writes an object as JSON text (the CCT request body of the library copy in CallbackAdapter). */
public class JsonEncoder implements TransportEncoder {
    public void encode(Object value, Writer writer) throws IOException {
        writer.write(JSON.toJSONString(value));
        writer.flush();
    }
}
