package security;

import logging.Logger2;

/** The logger for failures of the response decryption. */
public class CryptoReporter {
    public static final Logger2 LOG = Logger2.getLogger(CryptoReporter.class.getName());
}
