/*
 * Turns a card into a TokenizedCreditCard for the payment processor the tenant uses. The flags are
 * checked in order: CardConnect, then NMI, then Stripe. CardConnect sends the card number through
 * the auctions API, which returns a token. NMI encrypts number, expiry and CVC on the device with
 * an RSA key from the tenant build rules. Stripe calls the Stripe API synchronously. The chosen
 * token is paired with the processor name, and the Stripe path makes a blocking network call.
 */
package com.fentazo.auctions.util;

import android.content.Context;

import com.cardencryption.rsa.Base64Decoder;
import com.cardencryption.rsa.CardEncryptor;
import com.cardencryption.rsa.CardData;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Util class for tokenizing the credit cards
 */
public class PaymentProcessorUtil {

    /**
     * Processor names stored in the TokenizedCreditCard next to the token.
     */
    private static final String CARD_PROCESSOR_STRIPE = "stripe";
    private static final String CARD_PROCESSOR_CARDCONNECT = "cardconnect";
    private static final String CARD_PROCESSOR_NMI = "nmi";

    private Context mContext;
    private UserController mUserController;
    private AuctionsApiServiceAdapter mAuctionsApiServiceAdapter;

    public PaymentProcessorUtil(Context context, UserController userController, AuctionsApiServiceAdapter auctionsApiServiceAdapter){
        mContext = context;
        mUserController = userController;
        mAuctionsApiServiceAdapter = auctionsApiServiceAdapter;
    }


    /**
     * The order of the checks decides the result: if several flags are set, CardConnect wins over
     * NMI and NMI wins over Stripe.
     */
    public TokenizedCreditCard getTokenizedCreditCard(Card card) throws Exception{
        TokenizedCreditCard tokenizedCreditCard = null;
        String token = "";
        String pType = "";
        if (UserController.isCardConnect(mContext)){
              token = getCardConnectToken(card);
              pType = CARD_PROCESSOR_CARDCONNECT;
        }else if (UserController.isNmi(mContext)) {
              token = getNMIToken(card);
              pType = CARD_PROCESSOR_NMI;
        } else if (UserController.isStripe(mContext)) {
              token = getStripeToken(card);
              pType = CARD_PROCESSOR_STRIPE;
        } else {
              // With no processor configured the caller gets null, not an exception.
              return null;
        }
        tokenizedCreditCard = new TokenizedCreditCard(pType, token);
        return tokenizedCreditCard;
    }

    private String getStripeToken(Card card) throws Exception {
        Stripe stripe = new Stripe(TenantBuildRules.getInstance().getStripeToken());
        Token stripeTokenObj = stripe.createTokenSynchronous(card);
        return stripeTokenObj.getId();
    }

    private String getCardConnectToken(Card card) throws IOException, ServerException {
        // Only the card number is sent; expiry and CVC are not passed to this call.
        String cardConnectToken = mAuctionsApiServiceAdapter.createCardConnectToken(card.getNumber()).getToken();
        return cardConnectToken;
    }

    private  String getNMIToken(Card card){
        CardEncryptor encryptor = new CardEncryptor();
        String publicKey = TenantBuildRules.getInstance().getNMIToken();
        // The key string has the form '***' keyId '|' base64 certificate '***'. For example,
        // "***abc|XYZ***" gives keyId "abc" and certificate text "XYZ".
        if (!publicKey.startsWith("***") || !publicKey.endsWith("***")) {
            throw new IllegalArgumentException("Key is not valid. Should start and end with '***'");
        }
        // The pipe is escaped because String.split takes a regular expression.
        String[] tokens = publicKey.split("\\|");
        encryptor.keyId = tokens[0].substring(3);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] decodedPubKeyBytes = Base64Decoder.decode(tokens[1].substring(0, tokens[1].length() - 3));
            ByteArrayInputStream certStream = new ByteArrayInputStream(decodedPubKeyBytes);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate)certFactory.generateCertificate(certStream);
            // Reads the public key out of the X.509 certificate and rebuilds it as an RSAPublicKey
            // from its encoded form.
            encryptor.publicKey = (RSAPublicKey)keyFactory.generatePublic(new X509EncodedKeySpec(cert.getPublicKey().getEncoded()));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // Pads the month to two digits: 3 becomes "03" and 11 stays "11".
        String month = card.getExpMonth() < 10 ? String.format("0%1$s", new Object[]{card.getExpMonth()}):String.valueOf(card.getExpMonth());
        // Expiry is sent as MMYY. substring(2, 4) takes the last two digits of a four-digit year,
        // so month 3 of 2027 gives "0327".
        CardData cardDetails = new CardData(card.getNumber(), month + String.valueOf(card.getExpYear()).substring(2, 4), card.getCVC());

        // The RSA-encrypted serialized card data is itself the token returned for NMI.
        return encryptor.encrypt(cardDetails.serialize(Boolean.valueOf(true)));
    }
}
