// Stand-in for the Realm 4.x generated accessor interface of CategoryDetails (Realm's annotation processor is not run here).
package io.realm;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage;

/**
 * The list accessors use the raw RealmList, as CategoryDetails implements them.
 */
public interface CategoryDetailsRealmProxyInterface {

    String realmGet$categoryId();

    void realmSet$categoryId(String value);

    RealmList realmGet$subCategories();

    void realmSet$subCategories(RealmList value);

    ErrorMessage realmGet$error();

    void realmSet$error(ErrorMessage value);
}
