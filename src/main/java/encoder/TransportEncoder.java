package encoder;

/** The datatransport encoder type of a CCT backend (its one implementation: JsonEncoder). */
public interface TransportEncoder {
}
