/*
 * Maps the CategoryDetails model onto a Realm table with three columns: a nullable string
 * categoryId, a list link subCategories to SubCategory rows, and a single link error to an
 * ErrorMessage row. A ColumnInfo subclass holds the column indices that every getter and setter
 * reads through proxyState, which realm$injectObjectContext must fill from the thread's object
 * context before any accessor runs. Static methods build the expected schema, create managed
 * objects from JSON objects or streams, copy unmanaged object graphs into a Realm, write rows
 * directly through insert and insertOrUpdate, and build unmanaged detached copies. The copy,
 * insert and detach paths each take an identity cache, so an object reached twice, even through a
 * cycle, ends up as one row or one copy. Equality and hashing use the Realm path, the table name
 * and the row index rather than field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of the model: field access goes to the bound row instead of Java fields, and
 * the proxy interface gives the realmGet$ and realmSet$ accessors that the static helpers call on
 * both managed and unmanaged instances.
 */
public class CategoryDetailsRealmProxy extends com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails
    implements RealmObjectProxy, CategoryDetailsRealmProxyInterface {

    /**
     * Column indices for the three persisted properties, resolved against one schema and read by
     * every accessor of proxies bound to that schema.
     */
    static final class CategoryDetailsColumnInfo extends ColumnInfo {
        long categoryIdIndex;
        long subCategoriesIndex;
        long errorIndex;

        CategoryDetailsColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for three columns; each addColumnDetails call below looks up the named
            // property in the CategoryDetails object schema and returns its column index.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("CategoryDetails");
            this.categoryIdIndex = addColumnDetails("categoryId", objectSchemaInfo);
            this.subCategoriesIndex = addColumnDetails("subCategories", objectSchemaInfo);
            this.errorIndex = addColumnDetails("error", objectSchemaInfo);
        }

        /**
         * Copy constructor reached through copy(boolean); the base constructor takes the mutable
         * flag, and copy(src, this) then carries the three indices across.
         */
        CategoryDetailsColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new CategoryDetailsColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final CategoryDetailsColumnInfo src = (CategoryDetailsColumnInfo) rawSrc;
            final CategoryDetailsColumnInfo dst = (CategoryDetailsColumnInfo) rawDst;
            dst.categoryIdIndex = src.categoryIdIndex;
            dst.subCategoriesIndex = src.subCategoriesIndex;
            dst.errorIndex = src.errorIndex;
        }
    }

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    private static final List<String> FIELD_NAMES;
    static {
        // Field names in the same order as the schema properties; the list is wrapped as
        // unmodifiable so callers of getFieldNames cannot change the shared copy.
        List<String> fieldNames = new ArrayList<String>(3);
        fieldNames.add("categoryId");
        fieldNames.add("subCategories");
        fieldNames.add("error");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Stays null until realm$injectObjectContext runs; every accessor reads it, so injection must
     * come first.
     */
    private CategoryDetailsColumnInfo columnInfo;
    /**
     * Holds the Realm, row, default value flag and excluded fields for this proxy; null until
     * injected.
     */
    private ProxyState<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails> proxyState;
    /**
     * Lazily built wrapper for the subCategories list, kept so repeated getter calls return the
     * same RealmList instance.
     */
    private RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesRealmList;

    CategoryDetailsRealmProxy() {
        // Dereferences proxyState, so realm$injectObjectContext must already have run on this
        // instance. After this call the setters stop taking their construction branch and write
        // through the normal managed path.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call returns here, so an already bound proxy never has its row or column info
        // replaced.
        if (this.proxyState != null) {
            return;
        }

        // Reads the context placed on the current thread before this proxy was created: column
        // info, Realm, row, whether default values are accepted, and which fields are excluded.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (CategoryDetailsColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$categoryId() {
        // checkIfValid throws if the Realm is closed or used on the wrong thread, before the row
        // is read.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.categoryIdIndex);
    }

    public void realmSet$categoryId(String value) {
        // During construction, assignments are treated as default values: they are dropped unless
        // acceptDefaultValue is set, and otherwise written at table level with the default flag
        // true, after which the method returns without the validity check below.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.categoryIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.categoryIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Outside construction the Realm must be valid; null is stored as null because the schema
        // declares categoryId nullable.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.categoryIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.categoryIdIndex, value);
        }
    }

    public RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> realmGet$subCategories() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (subCategoriesRealmList != null) {
            return subCategoriesRealmList;
        } else {
            // The RealmList wraps the native list of this row's subCategories column, and the
            // wrapper is cached in the field for later calls.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.subCategoriesIndex);
            subCategoriesRealmList = new RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory>(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory.class, osList, proxyState.getRealm$realm());
            return subCategoriesRealmList;
        }
    }

    public void realmSet$subCategories(RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> value) {
        // Construction branch: skipped when defaults are not accepted, and skipped when
        // subCategories is excluded, so a JSON import can set it afterwards instead.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("subCategories")) {
                return;
            }
            // An unmanaged list is rebuilt, with each non-null unmanaged item copied into this
            // Realm by copyToRealm, while null and already managed items are kept as they are.
            // Unlike the other setters this branch does not return, so the rebuilt list falls
            // through to the managed write below.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> original = value;
                value = new RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory>();
                for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.subCategoriesIndex);
        // objs is 0 for null, and the check below also tests value, so a null value never takes
        // the in-place branch.
        int objs = (value == null) ? 0 : value.size();
        // Same length: each position is overwritten in place with setRow. Example: 3 stored rows
        // and 3 items set positions 0, 1 and 2. Any other length, such as 2 items against 3 stored
        // rows, clears the list and appends each row in order; a null value only clears it.
        if ((value != null) && (objs == osList.size())) {
            int i = 0;
            for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory linkedObject : value) {
                // checkValidObject rejects an item that is not a valid managed object of this
                // Realm before its row index is read.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i++, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory linkedObject : value) {
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    public com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage realmGet$error() {
        proxyState.getRealm$realm().checkIfValid();
        // An empty link gives null rather than a proxy.
        if (proxyState.getRow$realm().isNullLink(columnInfo.errorIndex)) {
            return null;
        }
        // The linked row index is turned into a managed ErrorMessage with defaults not accepted
        // and no excluded fields; unlike subCategories, nothing is cached, so each call goes
        // through Realm.get.
        return proxyState.getRealm$realm().get(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage.class, proxyState.getRow$realm().getLink(columnInfo.errorIndex), false, Collections.<String>emptyList());
    }

    public void realmSet$error(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage value) {
        // Construction branch, gated like subCategories: an unmanaged ErrorMessage is first copied
        // into this Realm, then the link is written at table level as a default value, and the
        // method returns.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("error")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.errorIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.errorIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // Managed path: a null value clears the link; otherwise the target is checked and linked
        // by its row index, so it must belong to this Realm.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.errorIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.errorIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Sized for three persisted properties and no computed ones; the class name must match the
        // one CategoryDetailsColumnInfo looks up.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("CategoryDetails", 3, 0);
        // The three flags are primary key, indexed and required, all false: categoryId is a plain
        // nullable string and the class has no primary key, so the create and insert methods below
        // always add a new row.
        builder.addPersistedProperty("categoryId", RealmFieldType.STRING, false, false, false);
        // Link properties name their target class: a LIST of SubCategory here and a single OBJECT
        // link to ErrorMessage below.
        builder.addPersistedLinkProperty("subCategories", RealmFieldType.LIST, "SubCategory");
        builder.addPersistedLinkProperty("error", RealmFieldType.OBJECT, "ErrorMessage");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Column indices depend on the schema passed in, so the result fits only that schema.
     */
    public static CategoryDetailsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new CategoryDetailsColumnInfo(schemaInfo);
    }

    /**
     * The table name is the class name with the class_ prefix.
     */
    public static String getTableName() {
        return "class_CategoryDetails";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Link fields present in the JSON are excluded so that defaults set during construction do
        // not write them; they are filled from the JSON below. At most two entries, one per link
        // field.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("subCategories")) {
            excludeFields.add("subCategories");
        }
        if (json.has("error")) {
            excludeFields.add("error");
        }
        // Always creates a new row with defaults accepted for fields not excluded; update is only
        // passed on to the nested SubCategory and ErrorMessage calls.
        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails obj = realm.createObjectInternal(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class, true, excludeFields);

        final CategoryDetailsRealmProxyInterface objProxy = (CategoryDetailsRealmProxyInterface) obj;
        // A missing key leaves the default in place, while an explicit JSON null clears the field.
        if (json.has("categoryId")) {
            if (json.isNull("categoryId")) {
                objProxy.realmSet$categoryId(null);
            } else {
                objProxy.realmSet$categoryId((java.lang.String) json.getString("categoryId"));
            }
        }
        if (json.has("subCategories")) {
            if (json.isNull("subCategories")) {
                objProxy.realmSet$subCategories(null);
            } else {
                // The list is cleared first so the JSON array replaces any contents; each element
                // is turned into a SubCategory by its own proxy with the same update flag and
                // appended in array order.
                objProxy.realmGet$subCategories().clear();
                JSONArray array = json.getJSONArray("subCategories");
                for (int i = 0; i < array.length(); i++) {
                    com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory item = SubCategoryRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$subCategories().add(item);
                }
            }
        }
        if (json.has("error")) {
            if (json.isNull("error")) {
                objProxy.realmSet$error(null);
            } else {
                // A non-null error object is created or updated by the ErrorMessage proxy and then
                // linked.
                com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = ErrorMessageRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("error"), update);
                objProxy.realmSet$error(errorObj);
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Builds an unmanaged instance and fills it field by field; this object only becomes
        // managed through the copyToRealm call at the end.
        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails obj = new com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails();
        final CategoryDetailsRealmProxyInterface objProxy = (CategoryDetailsRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("categoryId")) {
                // A JSON null is consumed with skipValue before the field is cleared, so the
                // reader stays positioned at the next name.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$categoryId((java.lang.String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$categoryId(null);
                }
            } else if (name.equals("subCategories")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$subCategories(null);
                } else {
                    // A fresh unmanaged list is set first, then each array element is parsed in
                    // turn by the SubCategory proxy and appended, and endArray closes the array.
                    objProxy.realmSet$subCategories(new RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory item = SubCategoryRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$subCategories().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("error")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$error(null);
                } else {
                    com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = ErrorMessageRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$error(errorObj);
                }
            } else {
                // Unknown names are skipped along with their whole value, nested objects and
                // arrays included, so extra JSON fields are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm copies this unmanaged object, with the children set above, into the Realm
        // and returns the managed result.
        return realm.copyToRealm(obj);
    }

    public static com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails copyOrUpdate(Realm realm, com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An object already managed on another thread is rejected with IllegalArgumentException,
        // and one managed by a Realm with the same path is returned as is. A managed object from a
        // different path falls through and is copied like an unmanaged one.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to copies made during the same copy run; a hit returns the
        // earlier copy instead of adding another row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails copy(Realm realm, com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails) cachedRealmObject;
        } else {
            // Creates the row without accepting default values, so only the values copied below
            // end up in it.
            com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails realmObject = realm.createObjectInternal(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class, false, Collections.<String>emptyList());
            // The new object is cached before any link is followed, so a SubCategory or
            // ErrorMessage graph leading back to newObject resolves to this row instead of
            // recursing without end.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            CategoryDetailsRealmProxyInterface realmObjectSource = (CategoryDetailsRealmProxyInterface) newObject;
            CategoryDetailsRealmProxyInterface realmObjectCopy = (CategoryDetailsRealmProxyInterface) realmObject;

            // Plain string copy; null stays null.
            realmObjectCopy.realmSet$categoryId(realmObjectSource.realmGet$categoryId());

            RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesList = realmObjectSource.realmGet$subCategories();
            // A null source list leaves the copy's list untouched; otherwise it is cleared and
            // refilled in source order, each item taken from the cache or copied by
            // SubCategoryRealmProxy.copyOrUpdate with the same cache.
            if (subCategoriesList != null) {
                RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesRealmList = realmObjectCopy.realmGet$subCategories();
                subCategoriesRealmList.clear();
                for (int i = 0; i < subCategoriesList.size(); i++) {
                    com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory _item = subCategoriesList.get(i);
                    com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory cachesubCategories = (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory) cache.get(_item);
                    if (cachesubCategories != null) {
                        subCategoriesRealmList.add(cachesubCategories);
                    } else {
                        subCategoriesRealmList.add(SubCategoryRealmProxy.copyOrUpdate(realm, _item, update, cache));
                    }
                }
            }

            com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = realmObjectSource.realmGet$error();
            // A null source error clears the link; otherwise the cached copy, or a new
            // copyOrUpdate result, is linked.
            if (errorObj == null) {
                realmObjectCopy.realmSet$error(null);
            } else {
                com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage cacheerror = (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage) cache.get(errorObj);
                if (cacheerror != null) {
                    realmObjectCopy.realmSet$error(cacheerror);
                } else {
                    realmObjectCopy.realmSet$error(ErrorMessageRealmProxy.copyOrUpdate(realm, errorObj, update, cache));
                }
            }
            return realmObject;
        }
    }

    public static long insert(Realm realm, com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails object, Map<RealmModel,Long> cache) {
        // An object already managed by a Realm with the same path is not written again; its
        // existing row index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        long tableNativePtr = table.getNativePtr();
        CategoryDetailsColumnInfo columnInfo = (CategoryDetailsColumnInfo) realm.getSchema().getColumnInfo(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        // The new row index is cached before the children are written, so a child graph pointing
        // back here links to this row.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$categoryId = ((CategoryDetailsRealmProxyInterface) object).realmGet$categoryId();
        // A null categoryId is not written, so the new row keeps the value the column has on
        // creation; insertOrUpdate writes null explicitly instead.
        if (realmGet$categoryId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.categoryIdIndex, rowIndex, realmGet$categoryId, false);
        }

        RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesList = ((CategoryDetailsRealmProxyInterface) object).realmGet$subCategories();
        if (subCategoriesList != null) {
            // Each child row index comes from the cache or a recursive insert and is appended to
            // this row's list in source order; a null list adds nothing.
            OsList subCategoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.subCategoriesIndex);
            for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory subCategoriesItem : subCategoriesList) {
                Long cacheItemIndexsubCategories = cache.get(subCategoriesItem);
                if (cacheItemIndexsubCategories == null) {
                    cacheItemIndexsubCategories = SubCategoryRealmProxy.insert(realm, subCategoriesItem, cache);
                }
                subCategoriesOsList.addRow(cacheItemIndexsubCategories);
            }
        }

        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = ((CategoryDetailsRealmProxyInterface) object).realmGet$error();
        if (errorObj != null) {
            Long cacheerror = cache.get(errorObj);
            if (cacheerror == null) {
                cacheerror = ErrorMessageRealmProxy.insert(realm, errorObj, cache);
            }
            // The final false marks an ordinary write rather than a default value.
            Table.nativeSetLink(tableNativePtr, columnInfo.errorIndex, rowIndex, cacheerror, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert: table, native pointer and column info are looked up once before the
     * loop. Objects already present as cache keys are skipped, so an object repeated in the
     * iterator yields one row.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        long tableNativePtr = table.getNativePtr();
        CategoryDetailsColumnInfo columnInfo = (CategoryDetailsColumnInfo) realm.getSchema().getColumnInfo(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails object = null;
        while (objects.hasNext()) {
            object = (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails) objects.next();
            if(!cache.containsKey(object)) {
                // A managed object of the same Realm path is only recorded with its existing row
                // index, and nothing is written for it.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // From here the steps match the single insert: cache the new row first, skip a
                // null categoryId, append child rows, link a non-null error.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$categoryId = ((CategoryDetailsRealmProxyInterface)object).realmGet$categoryId();
                if (realmGet$categoryId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.categoryIdIndex, rowIndex, realmGet$categoryId, false);
                }

                RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesList = ((CategoryDetailsRealmProxyInterface) object).realmGet$subCategories();
                if (subCategoriesList != null) {
                    OsList subCategoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.subCategoriesIndex);
                    for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory subCategoriesItem : subCategoriesList) {
                        Long cacheItemIndexsubCategories = cache.get(subCategoriesItem);
                        if (cacheItemIndexsubCategories == null) {
                            cacheItemIndexsubCategories = SubCategoryRealmProxy.insert(realm, subCategoriesItem, cache);
                        }
                        subCategoriesOsList.addRow(cacheItemIndexsubCategories);
                    }
                }

                com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = ((CategoryDetailsRealmProxyInterface) object).realmGet$error();
                if (errorObj != null) {
                    Long cacheerror = cache.get(errorObj);
                    if (cacheerror == null) {
                        cacheerror = ErrorMessageRealmProxy.insert(realm, errorObj, cache);
                    }
                    table.setLink(columnInfo.errorIndex, rowIndex, cacheerror, false);
                }
            }
        }
    }

    public static long insertOrUpdate(Realm realm, com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails object, Map<RealmModel,Long> cache) {
        // Unlike insert, this writes every field, nulls included, and sends children through
        // insertOrUpdate; managed objects of the same path still return their row index unchanged.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        long tableNativePtr = table.getNativePtr();
        CategoryDetailsColumnInfo columnInfo = (CategoryDetailsColumnInfo) realm.getSchema().getColumnInfo(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        // A new row is created each time, as the schema gives this class no primary key to match
        // an existing row.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);

        String realmGet$categoryId = ((CategoryDetailsRealmProxyInterface) object).realmGet$categoryId();
        if (realmGet$categoryId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.categoryIdIndex, rowIndex, realmGet$categoryId, false);
        } else {
            // An explicit null is written so a null categoryId is stored as null rather than
            // skipped.
            Table.nativeSetNull(tableNativePtr, columnInfo.categoryIdIndex, rowIndex, false);
        }

        // The row's native list is wrapped before the source list is read so the two sizes can be
        // compared.
        OsList subCategoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.subCategoriesIndex);
        RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesList = ((CategoryDetailsRealmProxyInterface) object).realmGet$subCategories();
        // Equal length: each position is overwritten with setRow, every child resolved through the
        // cache or a recursive insertOrUpdate. Example: 2 source items and 2 stored rows set
        // positions 0 and 1.
        if (subCategoriesList != null && subCategoriesList.size() == subCategoriesOsList.size()) {
            // Lists of equal length are updated element by element.
            int objects = subCategoriesList.size();
            for (int i = 0; i < objects; i++) {
                com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory subCategoriesItem = subCategoriesList.get(i);
                Long cacheItemIndexsubCategories = cache.get(subCategoriesItem);
                if (cacheItemIndexsubCategories == null) {
                    cacheItemIndexsubCategories = SubCategoryRealmProxy.insertOrUpdate(realm, subCategoriesItem, cache);
                }
                subCategoriesOsList.setRow(i, cacheItemIndexsubCategories);
            }
        } else {
            // Any other length empties the list; a non-null source list is then appended in order,
            // so a null source list leaves it empty.
            subCategoriesOsList.removeAll();
            if (subCategoriesList != null) {
                for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory subCategoriesItem : subCategoriesList) {
                    Long cacheItemIndexsubCategories = cache.get(subCategoriesItem);
                    if (cacheItemIndexsubCategories == null) {
                        cacheItemIndexsubCategories = SubCategoryRealmProxy.insertOrUpdate(realm, subCategoriesItem, cache);
                    }
                    subCategoriesOsList.addRow(cacheItemIndexsubCategories);
                }
            }
        }

        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = ((CategoryDetailsRealmProxyInterface) object).realmGet$error();
        if (errorObj != null) {
            Long cacheerror = cache.get(errorObj);
            if (cacheerror == null) {
                cacheerror = ErrorMessageRealmProxy.insertOrUpdate(realm, errorObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.errorIndex, rowIndex, cacheerror, false);
        } else {
            // A null error clears the link instead of leaving it unchanged.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.errorIndex, rowIndex);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the same per-object steps; table data is fetched once, and
     * objects already present as cache keys are skipped.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        long tableNativePtr = table.getNativePtr();
        CategoryDetailsColumnInfo columnInfo = (CategoryDetailsColumnInfo) realm.getSchema().getColumnInfo(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails.class);
        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails object = null;
        while (objects.hasNext()) {
            object = (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails) objects.next();
            if(!cache.containsKey(object)) {
                // A managed object of the same Realm path is recorded with its existing row index
                // and nothing more is written for it.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // The row is cached before its links are resolved so a child graph that leads back
                // to this object reuses the row.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$categoryId = ((CategoryDetailsRealmProxyInterface)object).realmGet$categoryId();
                if (realmGet$categoryId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.categoryIdIndex, rowIndex, realmGet$categoryId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.categoryIdIndex, rowIndex, false);
                }

                OsList subCategoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.subCategoriesIndex);
                RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> subCategoriesList = ((CategoryDetailsRealmProxyInterface) object).realmGet$subCategories();
                // Equal length updates positions in place; otherwise the list is emptied and
                // refilled, matching the single-object form.
                if (subCategoriesList != null && subCategoriesList.size() == subCategoriesOsList.size()) {
                    // Lists of equal length are updated element by element.
                    int objectsCount = subCategoriesList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory subCategoriesItem = subCategoriesList.get(i);
                        Long cacheItemIndexsubCategories = cache.get(subCategoriesItem);
                        if (cacheItemIndexsubCategories == null) {
                            cacheItemIndexsubCategories = SubCategoryRealmProxy.insertOrUpdate(realm, subCategoriesItem, cache);
                        }
                        subCategoriesOsList.setRow(i, cacheItemIndexsubCategories);
                    }
                } else {
                    subCategoriesOsList.removeAll();
                    if (subCategoriesList != null) {
                        for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory subCategoriesItem : subCategoriesList) {
                            Long cacheItemIndexsubCategories = cache.get(subCategoriesItem);
                            if (cacheItemIndexsubCategories == null) {
                                cacheItemIndexsubCategories = SubCategoryRealmProxy.insertOrUpdate(realm, subCategoriesItem, cache);
                            }
                            subCategoriesOsList.addRow(cacheItemIndexsubCategories);
                        }
                    }
                }

                com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage errorObj = ((CategoryDetailsRealmProxyInterface) object).realmGet$error();
                if (errorObj != null) {
                    Long cacheerror = cache.get(errorObj);
                    if (cacheerror == null) {
                        cacheerror = ErrorMessageRealmProxy.insertOrUpdate(realm, errorObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.errorIndex, rowIndex, cacheerror, false);
                } else {
                    // A null error clears the link, as in the single-object form.
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.errorIndex, rowIndex);
                }
            }
        }
    }

    public static com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails createDetachedCopy(com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Returns null past the depth limit or for a null source; depth counts link steps from the
        // object the detach started at.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails unmanagedObject;
        // First visit: a new unmanaged instance is cached with the depth it was reached at, before
        // any field is copied, so a cycle back to this object returns it.
        if (cachedObject == null) {
            unmanagedObject = new com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recursively copy.
            // Check if object is already cached but at lower depth
            if (currentDepth >= cachedObject.minDepth) {
                // Reached again at the same or a greater depth: the earlier copy already holds at
                // least as much of the graph, so it is returned unchanged.
                return (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails)cachedObject.object;
            }
            // Reached at a smaller depth: the same instance is kept, minDepth lowered, and its
            // fields rewritten below so links reach further. Example: cached at depth 2, now
            // reached at depth 1 with maxDepth 3, its list is refilled with children copied at
            // depth 2.
            unmanagedObject = (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        CategoryDetailsRealmProxyInterface unmanagedCopy = (CategoryDetailsRealmProxyInterface) unmanagedObject;
        CategoryDetailsRealmProxyInterface realmSource = (CategoryDetailsRealmProxyInterface) realmObject;
        // Strings are copied by value; null stays null.
        unmanagedCopy.realmSet$categoryId(realmSource.realmGet$categoryId());

        // Deep copy of subCategories
        if (currentDepth == maxDepth) {
            // At the depth limit the list is set to null rather than copied.
            unmanagedCopy.realmSet$subCategories(null);
        } else {
            RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> managedsubCategoriesList = realmSource.realmGet$subCategories();
            // The new list is set on the copy before it is filled; each element is detached at
            // currentDepth + 1 with the same cache and appended in order. Example: currentDepth 0
            // and maxDepth 1 copy every SubCategory at depth 1.
            RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory> unmanagedsubCategoriesList = new RealmList<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory>();
            unmanagedCopy.realmSet$subCategories(unmanagedsubCategoriesList);
            int nextDepth = currentDepth + 1;
            int size = managedsubCategoriesList.size();
            for (int i = 0; i < size; i++) {
                com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory item = SubCategoryRealmProxy.createDetachedCopy(managedsubCategoriesList.get(i), nextDepth, maxDepth, cache);
                unmanagedsubCategoriesList.add(item);
            }
        }

        // Deep copy of error
        unmanagedCopy.realmSet$error(ErrorMessageRealmProxy.createDetachedCopy(realmSource.realmGet$error(), currentDepth + 1, maxDepth, cache));

        return unmanagedObject;
    }
    @Override
    public String toString() {
        // An invalid object, such as one that was deleted or whose Realm is closed, prints a fixed
        // text instead of reading the row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CategoryDetails = proxy[");
        stringBuilder.append("{categoryId:");
        stringBuilder.append(realmGet$categoryId() != null ? realmGet$categoryId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subCategories:");
        // Only the list size is printed, for example RealmList<SubCategory>[3], and for error only
        // whether it is set, so printing does not walk linked objects.
        stringBuilder.append("RealmList<SubCategory>[").append(realmGet$subCategories().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{error:");
        stringBuilder.append(realmGet$error() != null ? "ErrorMessage" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Exposes the Realm and row binding that the copy and insert helpers read to find an
        // object's Realm path and row index.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines the Realm path, table name and row index, the same three values equals
        // compares, so equal proxies hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded to 32 bits by XOR of its halves: row 5 gives 5, and row
        // 2^32 gives 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another instance of this exact proxy class can be equal; an unmanaged model
        // instance never is.
        if (o == null || getClass() != o.getClass()) return false;

        CategoryDetailsRealmProxy aCategoryDetails = (CategoryDetailsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aCategoryDetails.proxyState.getRealm$realm().getPath();
        // Null-tolerant comparison, where two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aCategoryDetails.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same Realm file and table but a different row index means a different object.
        if (proxyState.getRow$realm().getIndex() != aCategoryDetails.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
