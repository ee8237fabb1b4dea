package billing.v3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    private static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\"}";

    @Test
    public void verifiesTheSignatureAgainstThePublicKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(JSON.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verifyPurchase(publicKey, JSON, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, JSON.replace("gem", "gold"), signature));
        assertFalse(SignatureVerifier.verifyPurchase("", JSON, signature));
    }

    @Test(expected = IOException.class)
    public void aKeyThatIsNoX509KeyThrows() throws Exception {
        SignatureVerifier.verifyPurchase("bm90IGEga2V5", JSON, "c2ln");
    }
}
