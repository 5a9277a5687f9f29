package qr.errorcorrection;

/**
 * The four error correction levels, each with its bit code.
 **/
public enum ErrorCorrectionLevel {

  /**
   * The bit codes do not follow declaration order. For example, L has ordinal 0 but bits 1, so
   * index BY_BITS by getBits(), not ordinal().
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  /** Levels indexed by their bit code. */
  private static final ErrorCorrectionLevel[] BY_BITS = {M, L, H, Q};

  private final int bits;

  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  /**
   * @return the bits representation of this error correction level
   */
  public int getBits() {
    return bits;
  }

}
