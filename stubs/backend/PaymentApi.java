// Payment calls: payment session and RSA security tokens, card tokenisation (card service and Payeezy: a token for a
// well-formed card number, a refusal otherwise), token validation, PayPal validation (a stand-in that declines),
// gift card balance, and mobile pay: open checks by payment code (checks.json), coupons, payments and lock-out.
// Test hook: GET /test/receipts?orderId=... answers the e-mailed receipts of an order or check ([{orderId, emailId}]).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

import static backend.MenuApi.flag;
import static backend.MenuApi.list;
import static backend.MenuApi.num;
import static backend.MenuApi.obj;
import static backend.MenuApi.round2;
import static backend.Store.str;

final class PaymentApi {
    private PaymentApi() {
    }

    /** A refused payment: error code and message for the app. */
    static final class Declined extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Declined(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void register(BackendServer server, Store store) {
        // SessionTokenReq -> SessionTokenModel {sessionToken, correlationID, customerID} for the card service.
        server.route("POST", "/api/v1/payment/session-token", req -> {
            JsonObject account = store.account(req);
            JsonObject session = new JsonObject();
            session.addProperty("sessionToken", hex(16));
            session.addProperty("correlationID", UUID.randomUUID().toString());
            session.addProperty("customerID", account != null ? str(account, "userId") : "GUEST" + OrderApi.digits(10));
            store.table("paymentSessions").put(str(session, "sessionToken"), session);
            return BackendServer.Response.json(session);
        });

        // GetSecurityTokenModel {transactionType} -> RSATokenModel {apiKey, tokenId, publicKey (X.509, Base64)}.
        server.route("POST", "/api/v1/payment/security-token", req -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            JsonObject token = new JsonObject();
            token.addProperty("apiKey", hex(16));
            token.addProperty("tokenId", hex(20));
            token.addProperty("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
            token.addProperty("correlationID", str(req.json(), "correlationID"));
            JsonObject kept = token.deepCopy();
            kept.addProperty("privateKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            kept.addProperty("transactionType", str(req.json(), "transactionType"));
            store.table("securityTokens").put(str(token, "tokenId"), kept);
            return BackendServer.Response.json(token);
        });

        // ValidateTokenModel {tokenId (security token), token (card token), nonce (from Payeezy)} -> {status}.
        server.route("POST", "/api/v1/payment/validate-token", req -> {
            JsonObject body = req.json();
            JsonObject nonce = store.table("nonces").remove(String.valueOf(str(body, "nonce")));
            boolean valid = nonce != null && str(nonce, "tokenId").equals(str(body, "tokenId")) && str(nonce, "cardToken").equals(str(body, "token"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", valid ? "success" : "failure");
            answer.addProperty("message", valid ? "The card was validated." : "The card could not be validated.");
            return BackendServer.Response.json(answer);
        });

        // Card service (CORS base URL): CorsModel {account: {card: {cardNumber, expMonth, expYear, securityCode}}}
        // with the session token headers -> CorpResponse {message, paymentToken}.
        server.route("POST", "/mAccountsWeb/AccountService/v1/cards", req -> {
            JsonObject session = store.table("paymentSessions").get(String.valueOf(req.header("Session-Token")));
            if (session == null || !str(session, "customerID").equals(req.header("Customer-Id"))) {
                return BackendServer.Response.error(401, "SESSION_INVALID", "The payment session is not valid.");
            }
            JsonObject card = obj(obj(req.json(), "account"), "card");
            JsonObject answer = new JsonObject();
            try {
                answer.addProperty("paymentToken", tokenize(store, str(card, "cardNumber"), str(card, "expMonth"), str(card, "expYear"),
                        str(card, "securityCode"), str(card, "nameOnCard")));
                answer.addProperty("message", "SUCCESS");
            } catch (Declined declined) {
                answer.addProperty("message", declined.code);
            }
            return BackendServer.Response.json(answer);
        });

        // Payeezy (its own base URL): headers apikey and "Bearer <security tokenId>"; the card number and security
        // code come RSA-encrypted ("ENC_" + Base64) with the security token's public key. A saved card (credit.token)
        // gets a one-time nonce for validate-token.
        server.route("POST", "/v1/transactions/tokens", req -> {
            String bearer = String.valueOf(req.header("Authorization")).replaceFirst("^Bearer\\s+", "");
            JsonObject security = store.table("securityTokens").get(bearer);
            if (security == null || !str(security, "apiKey").equals(req.header("apikey"))) {
                return BackendServer.Response.error(401, "UNAUTHORIZED", "The security token is not valid.");
            }
            JsonObject account = obj(req.json(), "account");
            JsonObject credit = obj(account, "credit");
            if ("PAYPAL".equalsIgnoreCase(str(account, "type")) || credit.size() == 0) {
                return BackendServer.Response.error(400, "CARD_VALIDATION_FAILED",
                        credit.size() == 0 ? "No card details were sent." : "PayPal tokens cannot be issued right now.");
            }
            JsonObject expiry = obj(credit, "expiryDate");
            String cardToken = str(obj(credit, "token"), "tokenId");
            String tokenId;
            try {
                if (cardToken != null) {
                    if (!knownCard(store, null, cardToken)) {
                        throw new Declined("CARD_VALIDATION_FAILED", "This card is not known.");
                    }
                    tokenId = hex(16);
                    JsonObject nonce = new JsonObject();
                    nonce.addProperty("tokenId", bearer);
                    nonce.addProperty("cardToken", cardToken);
                    store.table("nonces").put(tokenId, nonce);
                } else {
                    cardToken = tokenize(store, decrypt(security, str(credit, "cardNumber")), str(expiry, "month"), str(expiry, "year"),
                            decrypt(security, str(credit, "securityCode")), str(credit, "nameOnCard"));
                    tokenId = cardToken;
                }
            } catch (Declined declined) {
                return BackendServer.Response.error(400, declined.code, declined.getMessage());
            }
            JsonObject known = store.table("cardTokens").get(cardToken);
            JsonObject token = new JsonObject();
            token.addProperty("tokenId", tokenId);
            JsonObject cardTokenJson = new JsonObject();
            cardTokenJson.addProperty("tokenId", cardToken);
            JsonObject expiryDate = new JsonObject();
            expiryDate.addProperty("month", known != null ? str(known, "expMonth") : str(expiry, "month"));
            expiryDate.addProperty("year", known != null ? str(known, "expYear") : str(expiry, "year"));
            JsonObject creditAnswer = new JsonObject();
            creditAnswer.addProperty("cardType", known != null ? str(known, "cardType") : str(credit, "cardType"));
            creditAnswer.add("token", cardTokenJson);
            creditAnswer.add("expiryDate", expiryDate);
            JsonObject answer = new JsonObject();
            answer.add("token", token);
            answer.add("credit", creditAnswer);
            return BackendServer.Response.json(answer);
        });

        // PaypalRequest -> PaypalResponse. PayPal cannot be reached from here: a plain stand-in that declines.
        server.route("POST", "/api/v1/paypal/transactions", req -> {
            if (str(req.json(), "payLoadNonce") == null) {
                return BackendServer.Response.error(400, "invalidRequest", "The PayPal payment is missing.");
            }
            String message = "PayPal payments cannot be processed right now. Please choose another payment method.";
            JsonObject fault = new JsonObject();
            fault.addProperty("faultCode", "PAYPAL_UNAVAILABLE");
            fault.addProperty("faultDescription", message);
            JsonObject error = new JsonObject();
            error.addProperty("code", "PAYPAL_UNAVAILABLE");
            error.addProperty("message", message);
            error.add("fault", fault);
            JsonObject answer = new JsonObject();
            answer.addProperty("authStatus", "DECLINED");
            answer.add("errorResponse", error);
            return BackendServer.Response.json(answer);
        });

        // GiftCardBalanceReqModel {giftCardNumber, origin[, pin]} -> GiftCardBalanceResModel from gift-cards.json.
        server.route("POST", "/api/v1/giftcards/balance", req -> {
            JsonObject body = req.json();
            JsonObject card = store.giftCard(str(body, "giftCardNumber"));
            String pin = str(body, "pin") != null ? str(body, "pin") : str(body, "giftCardPin");
            boolean valid = card != null && (pin == null || str(card, "pin") == null || pin.equals(str(card, "pin")));
            JsonObject answer = new JsonObject();
            answer.addProperty("giftCardNumber", valid ? str(card, "giftCardNumber") : str(body, "giftCardNumber"));
            answer.addProperty("balance", valid ? num(card, "balance") : 0);
            answer.addProperty("isValid", valid);
            answer.addProperty("isErrorPresent", String.valueOf(!valid));
            answer.addProperty("errorMessage", valid ? null : "Please enter a valid gift card number.");
            answer.addProperty("persist", String.valueOf(valid));
            return BackendServer.Response.json(answer);
        });

        // ---------------------------------------------------------------- mobile pay

        // The check of a payment code ("123-456-789-012") -> MobilePayOrderResponse.
        server.route("GET", "/api/v1/mobilepay/checks/{paymentCode}$", req -> {
            JsonObject check = byCode(store, req.params.get("paymentCode"));
            if (check == null) {
                return BackendServer.Response.error(404, "CHECK_NOT_FOUND", "Check not found");
            }
            if (flag(check, "closed")) {
                return BackendServer.Response.error(400, "CHECK_CLOSED", "This check has already been paid.");
            }
            return BackendServer.Response.json(checkJson(store, check));
        });

        // MobilePayCouponReq {couponCode, isApply "true"/"false"} -> the check again; 400 couponExceptions if refused.
        server.route("POST", "/api/v1/mobilepay/checks/{checkId}/coupon", req -> {
            JsonObject check = check(store, req.params.get("checkId"));
            JsonObject body = req.json();
            if (check == null || flag(check, "closed")) {
                return BackendServer.Response.error(400, "CHECK_CLOSED", check == null ? "Check not found" : "This check has already been paid.");
            }
            if (!"true".equalsIgnoreCase(str(body, "isApply"))) {
                check.remove("coupon");
                return BackendServer.Response.json(checkJson(store, check));
            }
            JsonObject coupon = coupon(store, str(body, "couponCode"));
            boolean paidInApp = false;
            for (JsonElement p : list(check, "payments")) {
                paidInApp |= "MOBILEPAY".equals(str(p.getAsJsonObject(), "sourceSystem"));
            }
            if (coupon == null || subtotal(check) < num(coupon, "minSubtotal") || paidInApp) {
                return BackendServer.Response.error(400, "couponExceptions",
                        coupon == null ? "This coupon code is not valid." : "This coupon cannot be used on this check.");
            }
            check.addProperty("coupon", str(coupon, "couponCode"));
            return BackendServer.Response.json(checkJson(store, check));
        });

        // SubmitMobilePay(/Paypal/GooglePay)Model {emailId, paymentDetails} -> {"orders": MPayOrderPaymentRes}.
        server.route("POST", "/api/v1/mobilepay/checks/{checkId}/payment", req -> {
            JsonObject check = check(store, req.params.get("checkId"));
            JsonObject body = req.json();
            if (check == null) {
                return BackendServer.Response.error(404, "CHECK_NOT_FOUND", "Check not found");
            }
            if (flag(check, "closed")) {
                return BackendServer.Response.error(200, "CHECK_CLOSED", "This check has already been paid.");
            }
            if (flag(check, "locked")) {
                return BackendServer.Response.error(200, "LOCK_CHECK", "This check is locked. Please ask your server for help.");
            }
            JsonArray paid;
            try {
                paid = charge(store, store.account(req), list(body, "paymentDetails"), num(checkJson(store, check), "balance"), "MOBILEPAY");
            } catch (Declined declined) {
                int failed = (int) num(check, "failedAttempts") + 1;
                check.addProperty("failedAttempts", failed);
                double threshold = num(store.seed("checks.json").getAsJsonObject(), "attemptsThreshold");
                check.addProperty("locked", failed >= OrderApi.siteInt(store, "mPayAttemptsThreshold", (int) threshold));
                return BackendServer.Response.error(200, declined.code, declined.getMessage());
            }
            JsonArray payments = list(check, "payments");
            payments.addAll(paid);
            check.add("payments", payments);
            JsonObject totals = checkJson(store, check);
            check.addProperty("closed", num(totals, "balance") <= 0.005);
            if (str(body, "emailId") != null) {
                JsonObject receipt = new JsonObject();
                receipt.addProperty("orderId", str(check, "checkId"));
                receipt.addProperty("emailId", str(body, "emailId"));
                receipt.addProperty("sentAt", System.currentTimeMillis());
                store.table("receipts").put(str(check, "checkId") + "/" + str(body, "emailId").toLowerCase(Locale.US), receipt);
            }
            JsonObject pricing = new JsonObject();
            pricing.addProperty("subTotal", num(totals, "subTotal"));
            pricing.addProperty("tax", num(totals, "tax"));
            pricing.add("discount", totals.get("couponDiscount"));
            JsonObject result = new JsonObject();
            result.addProperty("transactionId", "MP" + OrderApi.digits(10));
            result.add("paymentInfo", paid);
            result.add("pricingSummary", pricing);
            result.add("paymentErrorsInfo", new JsonArray());
            result.addProperty("balance", num(totals, "balance"));
            JsonObject answer = new JsonObject();
            answer.add("orders", result);
            return BackendServer.Response.json(answer);
        });

        // Test hook: the receipts mailed for ?orderId= (a check id or an order id).
        server.route("GET", "/test/receipts", req -> {
            JsonArray receipts = new JsonArray();
            for (JsonObject r : store.table("receipts").values()) {
                if (r.get("orderId").getAsString().equals(req.query.get("orderId"))) {
                    receipts.add(r);
                }
            }
            return BackendServer.Response.json(receipts);
        });

        // LockCheckRequestModel {paymentCode, conceptCode}: the app locks a check after too many failed payments.
        server.route("POST", "/api/v1/mobilepay/lock-check", req -> {
            JsonObject check = byCode(store, String.valueOf(str(req.json(), "paymentCode")));
            if (check == null) {
                return BackendServer.Response.error(404, "CHECK_NOT_FOUND", "Check not found");
            }
            check.addProperty("locked", true);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "LOCKED");
            answer.addProperty("paymentCode", str(check, "paymentCode"));
            answer.addProperty("checkLockedForFraudSuspicion", true);
            return BackendServer.Response.json(answer);
        });
    }

    // ---------------------------------------------------------------- charging (to-go orders and checks)

    /**
     * Charges PaymentDetails (giftCard, creditCard, vaultedCard or a Google Pay wallet; PayPal is declined) for an amount
     * due and returns their PaymentInfoModel list. To-go orders without a card pay at the restaurant. Nothing is
     * charged unless every payment is accepted.
     */
    static JsonArray charge(Store store, JsonObject account, JsonArray details, double due, String source) throws Declined {
        JsonArray infos = new JsonArray();
        double amounts = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (JsonElement e : details) {
                JsonObject d = e.getAsJsonObject();
                if (d.has("payPalPayment") && !d.get("payPalPayment").isJsonNull() || d.has("paypalMobilePayPayment")) {
                    throw new Declined("paymentDeclined", "This payment method cannot be processed right now. Please choose another payment method.");
                }
                JsonObject gift = obj(d, "giftCard");
                JsonObject card = obj(d, "creditCard").size() > 0 ? obj(d, "creditCard") : obj(d, "vaultedCard");
                JsonObject wallet = obj(d, "talrinoDigitalWallet");
                JsonObject from = str(gift, "giftCardNumber") != null ? gift : wallet.size() > 0 ? wallet : card;
                double amount = from.has("amount") ? num(from, "amount") : num(d, "amount");
                double tip = from.has("tipAmount") ? num(from, "tipAmount") : from.has("tipAmountCheckLevel") ? num(from, "tipAmountCheckLevel") : num(d, "tipAmount");
                JsonObject info = new JsonObject();
                JsonObject cardInfo = new JsonObject();
                if (str(gift, "giftCardNumber") != null) {
                    JsonObject seed = store.giftCard(str(gift, "giftCardNumber"));
                    if (seed == null) {
                        throw new Declined("giftCardInvalid", "Invalid gift card. Please check the gift card number.");
                    }
                    if (amount + tip > num(seed, "balance") + 0.005) {
                        throw new Declined("giftCardInsufficient", "Your gift card balance is not enough for this payment.");
                    }
                    if (pass == 1) {
                        seed.addProperty("balance", round2(num(seed, "balance") - amount - tip));
                    }
                    info.addProperty("type", "giftCard");
                    cardInfo.addProperty("type", "GIFT");
                    cardInfo.addProperty("cardNumber", last4(str(seed, "giftCardNumber")));
                } else if (wallet.size() > 0) {
                    // Google Pay: the payment sheet's gateway token stands for the authorised card.
                    JsonObject method = obj(wallet, "transcationInfo");
                    if (!"SUCCESS".equals(str(wallet, "status")) || str(obj(method, "tokenizationData"), "token") == null) {
                        throw new Declined("paymentDeclined", "Google Pay did not authorise this payment. Please choose another payment method.");
                    }
                    info.addProperty("type", "googlePay");
                    cardInfo.addProperty("type", str(obj(method, "info"), "cardNetwork"));
                    cardInfo.addProperty("cardNumber", str(obj(method, "info"), "cardDetails"));
                    cardInfo.addProperty("walletType", "GooglePay");
                } else if (str(card, "paymentCardToken") != null) {
                    String token = str(card, "paymentCardToken");
                    if (!knownCard(store, account, token)) {
                        throw new Declined("CARD_DECLINED", "Your card was declined. Please use a different card.");
                    }
                    JsonObject known = store.table("cardTokens").get(token);
                    info.addProperty("type", "creditCard");
                    cardInfo.addProperty("type", known != null ? str(known, "cardType") : str(card, "cardType"));
                    cardInfo.addProperty("cardNumber", last4(token));
                    cardInfo.addProperty("paymentToken", token);
                } else if ("TOGO".equals(source) && details.size() <= 1) {
                    amount = due;
                    tip = 0;
                    info.addProperty("type", "INSTOREPAYMENT");
                    cardInfo.addProperty("type", "INSTOREPAYMENT");
                } else {
                    throw new Declined("invalidPayment", "Please choose a payment method.");
                }
                if (amount <= 0 && !"INSTOREPAYMENT".equals(str(info, "type"))) {
                    throw new Declined("invalidPayment", "The payment amount is not valid.");
                }
                amounts += pass == 0 ? amount : 0;
                info.addProperty("sourceSystem", source);
                info.addProperty("amount", round2(amount));
                info.addProperty("tipAmount", round2(tip));
                cardInfo.addProperty("userId", account == null ? null : str(account, "userId"));
                cardInfo.addProperty("amount", round2(amount));
                cardInfo.addProperty("tipAmount", round2(tip));
                cardInfo.addProperty("approvedAmount", round2(amount));
                cardInfo.addProperty("approvedTipAmount", round2(tip));
                info.add("cardInfo", cardInfo);
                if (pass == 1) {
                    infos.add(info);
                }
            }
            if (pass == 0 && details.size() == 0 && !"TOGO".equals(source)) {
                throw new Declined("invalidPayment", "Please choose a payment method.");
            }
            if (pass == 0 && details.size() > 0 && ("TOGO".equals(source) ? amounts < due - 0.005 && amounts > 0 : amounts > due + 0.005)) {
                throw new Declined("paymentAmountMismatch", "The payment amount does not match the amount due.");
            }
        }
        if (details.size() == 0) {
            JsonObject cardInfo = new JsonObject();
            cardInfo.addProperty("type", "INSTOREPAYMENT");
            cardInfo.addProperty("amount", due);
            JsonObject info = new JsonObject();
            info.addProperty("type", "INSTOREPAYMENT");
            info.addProperty("sourceSystem", source);
            info.addProperty("amount", due);
            info.add("cardInfo", cardInfo);
            infos.add(info);
        }
        return infos;
    }

    /** A card token issued here (and not expired) or one saved in the account (any account when none is given). */
    private static boolean knownCard(Store store, JsonObject account, String token) {
        JsonObject known = store.table("cardTokens").get(token);
        if (known != null) {
            return !expired(str(known, "expMonth"), str(known, "expYear"));
        }
        for (JsonObject a : account != null ? java.util.Collections.singletonList(account) : store.accounts.values()) {
            for (JsonElement c : list(obj(a, "userInfo"), "cardsList")) {
                if (token.equals(str(c.getAsJsonObject(), "paymentCardToken"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A multi-use token for a card number that passes the Luhn check, has a known brand, a valid expiry and (if
     * sent) a 3 or 4 digit security code; the same card always gets the same token, ending in its last 4 digits.
     */
    private static String tokenize(Store store, String number, String month, String year, String cvv, String name) throws Declined {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{13,19}") || !luhn(digits) || expired(month, year)
                || cvv != null && !cvv.isEmpty() && !cvv.matches("\\d{3,4}")) {
            throw new Declined("CARD_VALIDATION_FAILED", "The card number, expiry date or security code is not valid.");
        }
        String brand = brand(digits);
        if (brand == null) {
            throw new Declined("CARD_TYPE_NOT_SUPPORTED", "This card type is not accepted.");
        }
        String token;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(digits.getBytes(StandardCharsets.UTF_8));
            token = "9" + String.format("%011d", new BigInteger(1, hash).mod(BigInteger.valueOf(100000000000L))) + last4(digits);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardType", brand);
        card.addProperty("last4", last4(digits));
        card.addProperty("expMonth", month);
        card.addProperty("expYear", year);
        card.addProperty("nameOnCard", name);
        store.table("cardTokens").put(token, card);
        return token;
    }

    /** An "ENC_" value decrypted with the security token's private key (the JDK's default RSA cipher); others as sent. */
    private static String decrypt(JsonObject security, String value) throws Declined {
        if (value == null || !value.startsWith("ENC_")) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(str(security, "privateKey")))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value.substring(4))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Declined("CARD_VALIDATION_FAILED", "The card details could not be read.");
        }
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String brand(String digits) {
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        return digits.startsWith("4") ? "VISA"
                : two >= 51 && two <= 55 || four >= 2221 && four <= 2720 ? "MASTERCARD"
                : two == 34 || two == 37 ? "AMEX"
                : digits.startsWith("6011") || two == 65 || four >= 6440 && four <= 6499 ? "DISCOVER" : null;
    }

    /** Expiry month and year (2 or 4 digits) before this month, or unreadable. */
    private static boolean expired(String month, String year) {
        try {
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            y = y < 100 ? 2000 + y : y;
            Calendar now = Calendar.getInstance();
            return m < 1 || m > 12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static String last4(String s) {
        return s == null || s.length() < 4 ? s : s.substring(s.length() - 4);
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes * 2; i++) {
            sb.append(Character.forDigit(OrderApi.RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- checks

    /** A check of checks.json by id; a check without a known restaurant is put at the first restaurant. */
    static JsonObject check(Store store, String checkId) {
        for (JsonElement e : list(store.seed("checks.json").getAsJsonObject(), "checks")) {
            JsonObject check = e.getAsJsonObject();
            if (str(check, "checkId").equals(checkId)) {
                if (store.restaurant(String.valueOf(str(check, "restaurantId"))) == null) {
                    check.addProperty("restaurantId", str(store.restaurants().get(0).getAsJsonObject(), "id"));
                }
                return check;
            }
        }
        return null;
    }

    private static JsonObject byCode(Store store, String paymentCode) {
        String digits = paymentCode.replaceAll("[^0-9]", "");
        for (JsonElement e : list(store.seed("checks.json").getAsJsonObject(), "checks")) {
            if (digits.equals(str(e.getAsJsonObject(), "paymentCode"))) {
                return check(store, str(e.getAsJsonObject(), "checkId"));
            }
        }
        return null;
    }

    private static JsonObject coupon(Store store, String code) {
        for (JsonElement c : list(MenuApi.menu(store), "coupons")) {
            if (code != null && code.trim().equalsIgnoreCase(str(c.getAsJsonObject(), "couponCode"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static double subtotal(JsonObject check) {
        double subtotal = 0;
        for (JsonElement e : list(check, "items")) {
            subtotal += num(e.getAsJsonObject(), "quantity") * num(e.getAsJsonObject(), "price");
        }
        return round2(subtotal);
    }

    /** MobilePayOrderResponse: items, coupon discount, tax, what was paid and the balance left. */
    private static JsonObject checkJson(Store store, JsonObject check) {
        JsonObject restaurant = store.restaurant(str(check, "restaurantId"));
        double subtotal = subtotal(check);
        JsonObject coupon = coupon(store, str(check, "coupon"));
        double discount = coupon == null ? 0
                : round2(coupon.has("percent") ? subtotal * num(coupon, "percent") / 100 : Math.min(num(coupon, "amount"), subtotal));
        double rate = restaurant != null && restaurant.has("taxRate") ? num(restaurant, "taxRate") : num(MenuApi.menu(store), "taxRate");
        double tax = round2((subtotal - discount) * rate);
        double amount = round2(subtotal - discount + tax);
        double paid = 0;
        for (JsonElement p : list(check, "payments")) {
            paid += num(p.getAsJsonObject(), "amount");
        }
        JsonObject loyalty = new JsonObject();
        loyalty.addProperty("estimatedLoyaltyPoints", (int) amount);
        JsonObject c = new JsonObject();
        c.addProperty("orderId", str(check, "checkId"));
        c.addProperty("checkNumber", str(check, "checkNumber"));
        c.addProperty("restaurantId", str(check, "restaurantId"));
        c.addProperty("amount", amount);
        c.addProperty("subTotal", subtotal);
        c.addProperty("tax", tax);
        c.addProperty("balance", round2(Math.max(0, amount - paid)));
        c.add("couponCode", coupon == null ? new JsonArray() : MenuApi.toArray(java.util.Collections.singletonList(str(coupon, "couponCode"))));
        JsonArray discounts = new JsonArray();
        if (coupon != null) {
            discounts.add(discount);
        }
        c.add("couponDiscount", discounts);
        c.add("savedPaymentInfo", list(check, "payments"));
        c.add("items", list(check, "items"));
        c.add("loyalty", loyalty);
        c.addProperty("checkLockedForFraudSuspicion", flag(check, "locked"));
        return c;
    }
}
