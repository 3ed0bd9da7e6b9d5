package com.example.jaitsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import crypto.CryptoHelper;

public class CryptoHelperTest {

    @Test
    public void roundTripKeepsKoreanTextAndWrongInputFails() throws Exception {
        CryptoHelper crypto = new CryptoHelper(3);
        String text = "성명:\"홍길동\",DEPT:\"GS\"/rowdata<eform/>";
        String encrypted = crypto.encrypt(text);
        assertNotEquals(text, encrypted);
        assertEquals(text, new CryptoHelper(3).decrypt(encrypted));
        for (String wrong : new String[]{"plain text", java.util.Base64.getEncoder().encodeToString("0123456789abcdef".getBytes())}) {
            try {
                crypto.decrypt(wrong);
                fail(wrong);
            } catch (Exception expected) {
                // not Base64, or not encrypted with the app's key
            }
        }
    }
}
