final class PackedRecord {
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    short shortA;
    short shortB;
    short shortC;
    short shortD;

    PackedRecord() {
    }
}
