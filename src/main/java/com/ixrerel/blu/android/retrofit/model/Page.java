/*
 * Models a page response as a Parcelable tree. Page adds a Data node to its BaseResponse fields,
 * and Data pairs a type string with a Model. Model holds page-level strings and a list of Control
 * items. Each Control carries text, image and link strings, string lists, pricing strings, nested
 * Content items, an optional Count and Props, an installments map and an ad payload. At every
 * level writeToParcel writes fields in a fixed order and a private constructor reads them back in
 * exactly that order, so a mismatch at any level shifts every later read.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The only state of its own is data, and its bytes always follow those of BaseResponse in the
 * Parcel.
 */
public class Page extends BaseResponse {

    /**
     * Names of collection kinds, exposed as public string constants; they take no part in the
     * Parcel format below.
     */
    public static final String COLLECTION_WIDGET_ADS = "WidgetAds";
    public static final String COLLECTION_TYPE_RECOMMENDATION = "RecommendationCollectionMobile";
    public static final String COLLECTION_TYPE_REMAINING = "RemainingCollectionMobile";
    public static final String COLLECTION_TYPE_LIVE = "LiveCollection";
    public static final String COLLECTION_TYPE_PROMO = "Promo";
    public static final String COLLECTION_TYPE_FAVORITE = "FavoriteCollectionMobile";
    public static final String COLLECTION_TYPE_RENT_LIST = "RentList";
    public static final String COLLECTION_TYPE_GENRE = "Genres";
    public static final String COLLECTION_TYPE_EDITOR_CHOICES_LIST = "EditorChoicesList";
    public static final String COLLECTION_TYPE_EDITOR_CHOICES = "EditorChoices";
    public static final String COLLECTION_TYPE_EDITOR_CATEGORIES = "EditorCategories";

    /**
     * Android uses this to rebuild a Page. createFromParcel delegates to the private Parcel
     * constructor, and newArray lets Parcel allocate Page arrays.
     */
    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    /**
     * May be null, since neither constructor requires it; writeParcelable accepts null and
     * readParcelable turns it back into null.
     */
    private Data data;

    @Override
    public int describeContents() {
        // 0 tells Android that the written content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // data; the two orders must stay the same.
        super.writeToParcel(dest, flags);
        // The caller's flags are passed down so the nested Data writes with the same flags.
        dest.writeParcelable(this.data, flags);
    }

    /**
     * Leaves data null; code that builds a Page this way fills it through setData.
     */
    public Page() {
    }

    private Page(Parcel in) {
        // This must run first, so that BaseResponse consumes its own fields and leaves the Parcel
        // positioned at the Data written by writeToParcel.
        super(in);
        // Data's class loader lets readParcelable find Data's CREATOR from the class name stored
        // in the Parcel.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    /**
     * Returns null for a Page built with the no-argument constructor and never given data.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The middle node pairs a type string with the Model. It is written as type then model and
     * read back in that same order.
     */
    public static class Data implements Parcelable {
        /**
         * Rebuilds Data through its private Parcel constructor; newArray serves typed-array reads.
         */
        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
        /**
         * A plain string; null survives the Parcel round trip as null.
         */
        private String type;
        private Model model;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            // The Model is nested as a Parcelable, and a null model is written and read back as
            // null.
            dest.writeParcelable(this.model, flags);
        }

        public Data() {
        }

        /**
         * Reads type before model, the order writeToParcel used.
         */
        private Data(Parcel in) {
            this.type = in.readString();
            this.model = in.readParcelable(Model.class.getClassLoader());
        }

        /**
         * Returns the stored Model itself, which is null when the Data came from the no-argument
         * constructor and setModel was never called.
         */
        public Model getModel() {
            return model;
        }

        public void setModel(Model model) {
            this.model = model;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * The page content node. Its string fields, a Control list and a keyword array travel
         * through the Parcel.
         */
        public static class Model implements Parcelable {
            /**
             * Rebuilds a Model via its private Parcel constructor.
             */
            public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
                public Model createFromParcel(Parcel in) {
                    return new Model(in);
                }

                public Model[] newArray(int size) {
                    return new Model[size];
                }
            };
            /**
             * The Parcel order is Types, Text, Category, Description, Controls, Url, Image,
             * Keywords, Title, Path. Apart from Controls, these fields have no accessors in this
             * class and are set only by the Parcel constructor.
             */
            private String Types;
            private String Text;
            private String Category;
            private String Description;
            private ArrayList<Control> Controls;
            private String Url;
            private String Image;
            private String[] Keywords;
            private String Title;
            private String Path;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.Types);
                dest.writeString(this.Text);
                dest.writeString(this.Category);
                dest.writeString(this.Description);
                // writeTypedList writes the count and then each Control through its own
                // writeToParcel. A null list is written as a negative count, which
                // createTypedArrayList turns back into null.
                dest.writeTypedList(this.Controls);
                dest.writeString(this.Url);
                dest.writeString(this.Image);
                // writeStringArray writes the length and then each string; createStringArray reads
                // it back and returns null when the array was null.
                dest.writeStringArray(this.Keywords);
                dest.writeString(this.Title);
                dest.writeString(this.Path);
            }

            /**
             * Leaves Controls and every string null until set.
             */
            public Model() {
            }

            /**
             * Mirrors writeToParcel field by field. Reading a field out of place here would
             * misalign every read after it.
             */
            private Model(Parcel in) {
                this.Types = in.readString();
                this.Text = in.readString();
                this.Category = in.readString();
                this.Description = in.readString();
                // Control.CREATOR rebuilds each element, and the result is an ArrayList, matching
                // the field type.
                this.Controls = in.createTypedArrayList(Control.CREATOR);
                this.Url = in.readString();
                this.Image = in.readString();
                this.Keywords = in.createStringArray();
                this.Title = in.readString();
                this.Path = in.readString();
            }

            /**
             * Returns the stored list itself, not a copy, so a caller that changes it changes what
             * writeToParcel later sends.
             */
            public ArrayList<Control> getControls() {
                return Controls;
            }

            public void setControls(ArrayList<Control> controls) {
                Controls = controls;
            }

            /**
             * One item inside the page model. All of its fields flow through one long
             * writeToParcel and a matching private constructor.
             */
            public static class Control implements Parcelable {
                /**
                 * Rebuilds a Control via its private Parcel constructor.
                 */
                public static final Parcelable.Creator<Control> CREATOR = new Parcelable.Creator<Control>() {
                    public Control createFromParcel(Parcel in) {
                        return new Control(in);
                    }

                    public Control[] newArray(int size) {
                        return new Control[size];
                    }
                };
                /**
                 * Each field below appears once in writeToParcel and once in the Parcel
                 * constructor at the same position. A new field needs both calls inserted at
                 * matching spots.
                 */
                private String IxName;
                private String Url;
                private String TargetUrl;
                private ArrayList<String> ContentTypes;
                private String IconUrl;
                private String Header;
                private String Content;
                private String PositiveButton;
                private String NegativeButton;
                private String ViewId;
                private String Title;
                private String ContentText;
                private String ImageId;
                private String FreeText;
                private String Image;
                private String LeadDescription;
                private String LeadDescriptionForAccountPage;
                private String CancelledDescription;
                private String LiveHeader;
                private String LiveDescription;
                private String platform;
                private ArrayList<String> BuildModel;
                private ArrayList<String> Country;
                private String CouponCode;
                private ArrayList<Content> Contents;
                private String Price;
                private String Currency;
                private String TrialPeriod;
                private String TrialPeriodUnit;
                private Count Count;
                private Props Props;
                private String YearlyPrice;
                /**
                 * Unlike the other fields, the map is written by hand, as a count followed by
                 * key/value pairs.
                 */
                private Map<String, String> Installments;

                private String ImageOrientation;

                private String UnitPrice;

                private String PaymentType;

                private String PaymentPeriod;

                private String TrialDescription;

                private String Description;

                /**
                 * The ad payload is nested as a Parcelable. It is written last and read last with
                 * AgwAdResponse's class loader, so its CREATOR can be found.
                 */
                private AgwAdResponse banners;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.IxName);
                    dest.writeString(this.Url);
                    dest.writeString(this.TargetUrl);
                    // String lists go through writeStringList and come back as ArrayList from
                    // createStringArrayList; a null list stays null.
                    dest.writeStringList(this.ContentTypes);
                    dest.writeString(this.IconUrl);
                    dest.writeString(this.Header);
                    dest.writeString(this.Content);
                    dest.writeString(this.PositiveButton);
                    dest.writeString(this.NegativeButton);
                    dest.writeString(this.ViewId);
                    dest.writeString(this.Title);
                    dest.writeString(this.ContentText);
                    dest.writeString(this.ImageId);
                    dest.writeString(this.FreeText);
                    dest.writeString(this.Image);
                    dest.writeString(this.LeadDescription);
                    dest.writeString(this.LeadDescriptionForAccountPage);
                    dest.writeString(this.CancelledDescription);
                    dest.writeString(this.LiveHeader);
                    dest.writeString(this.LiveDescription);
                    dest.writeString(this.platform);
                    dest.writeStringList(this.BuildModel);
                    dest.writeStringList(this.Country);
                    dest.writeString(this.CouponCode);
                    // Each Content element writes itself, and the constructor reads them back with
                    // Content.CREATOR.
                    dest.writeTypedList(this.Contents);
                    dest.writeString(this.Price);
                    dest.writeString(this.Currency);
                    dest.writeString(this.TrialPeriod);
                    dest.writeString(this.TrialPeriodUnit);
                    // Count and Props nest as Parcelables. A null Count is written as null and
                    // read back as null, so getCount still falls back to its default afterwards.
                    dest.writeParcelable(this.Count, flags);
                    dest.writeParcelable(this.Props, flags);
                    dest.writeString(this.YearlyPrice);
                    // a missing map is written as an empty one
                    final int selectedGiftListSize = this.Installments == null ? 0 : this.Installments.size();
                    // The count goes first so the reader knows how many pairs follow. For example,
                    // a map {"a"="x", "b"="y"} writes 2, then a, x, b, y in the map's iteration
                    // order.
                    dest.writeInt(selectedGiftListSize);
                    if (this.Installments != null) {
                        // Each entry is written as key then value, and the reader takes them in
                        // that pairing.
                        for (Map.Entry<String, String> entry : this.Installments.entrySet()) {
                            dest.writeString(entry.getKey());
                            dest.writeString(entry.getValue());
                        }
                    }
                    // These fields are read only after the reader has consumed exactly the pairs
                    // counted above.
                    dest.writeString(this.ImageOrientation);
                    dest.writeString(this.UnitPrice);
                    dest.writeString(this.PaymentType);
                    dest.writeString(this.PaymentPeriod);
                    dest.writeString(this.TrialDescription);
                    dest.writeString(this.Description);
                    dest.writeParcelable(this.banners, flags);
                }

                /**
                 * Leaves every field null, so until setters run, getCount returns its default and
                 * getInstallments returns null.
                 */
                public Control() {
                }

                /**
                 * Mirrors writeToParcel field by field. Reading one field too many or too few here
                 * shifts every read that follows.
                 */
                private Control(Parcel in) {
                    this.IxName = in.readString();
                    this.Url = in.readString();
                    this.TargetUrl = in.readString();
                    this.ContentTypes = in.createStringArrayList();
                    this.IconUrl = in.readString();
                    this.Header = in.readString();
                    this.Content = in.readString();
                    this.PositiveButton = in.readString();
                    this.NegativeButton = in.readString();
                    this.ViewId = in.readString();
                    this.Title = in.readString();
                    this.ContentText = in.readString();
                    this.ImageId = in.readString();
                    this.FreeText = in.readString();
                    this.Image = in.readString();
                    this.LeadDescription = in.readString();
                    this.LeadDescriptionForAccountPage = in.readString();
                    this.CancelledDescription = in.readString();
                    this.LiveHeader = in.readString();
                    this.LiveDescription = in.readString();
                    this.platform = in.readString();
                    this.BuildModel = in.createStringArrayList();
                    this.Country = in.createStringArrayList();
                    this.CouponCode = in.readString();
                    // qualified because the String field Content hides the class name here
                    this.Contents = in.createTypedArrayList(com.ixrerel.blu.android.retrofit.model.Content.CREATOR);
                    this.Price = in.readString();
                    this.Currency = in.readString();
                    this.TrialPeriod = in.readString();
                    this.TrialPeriodUnit = in.readString();
                    this.Count = in.readParcelable(Count.class.getClassLoader());
                    this.Props = in.readParcelable(Props.class.getClassLoader());
                    this.YearlyPrice = in.readString();
                    // This is the size that writeToParcel wrote, which is zero when the map was
                    // null or empty.
                    final int installmentsSize = in.readInt();
                    // A new HashMap is always created here, so after a round trip getInstallments
                    // returns an empty map where the sender held null. The size only sets the
                    // initial capacity.
                    this.Installments = new HashMap<>(installmentsSize);
                    for (int i=0; i<installmentsSize; i++) {
                        final String key = in.readString();
                        final String value = in.readString();
                        // put keeps the last value if a key repeats, though a stream written from
                        // a Map carries unique keys.
                        this.Installments.put(key, value);
                    }
                    this.ImageOrientation = in.readString();
                    this.UnitPrice = in.readString();
                    this.PaymentType = in.readString();
                    this.PaymentPeriod = in.readString();
                    this.TrialDescription = in.readString();
                    this.Description = in.readString();
                    // Read last, matching its position at the end of writeToParcel.
                    this.banners = in.readParcelable(AgwAdResponse.class.getClassLoader());
                }

                public AgwAdResponse getBanners() {
                    return banners;
                }

                public void setBanners(AgwAdResponse banners) {
                    this.banners = banners;
                }

                public ArrayList<String> getBuildModel() {
                    return BuildModel;
                }

                public void setBuildModel(ArrayList<String> BuildModel) {
                    this.BuildModel = BuildModel;
                }

                public String getCancelledDescription() {
                    return CancelledDescription;
                }

                public void setCancelledDescription(String CancelledDescription) {
                    this.CancelledDescription = CancelledDescription;
                }

                public String getContent() {
                    return Content;
                }

                public void setContent(String content) {
                    this.Content = content;
                }

                public String getContentText() {
                    return ContentText;
                }

                public void setContentText(String contentText) {
                    this.ContentText = contentText;
                }

                public ArrayList<String> getContentTypes() {
                    return ContentTypes;
                }

                public void setContentTypes(ArrayList<String> contentTypes) {
                    this.ContentTypes = contentTypes;
                }

                public ArrayList<Content> getContents() {
                    return Contents;
                }

                public void setContents(ArrayList<Content> contents) {
                    this.Contents = contents;
                }

                public ArrayList<String> getCountry() {
                    return Country;
                }

                public void setCountry(ArrayList<String> Country) {
                    this.Country = Country;
                }

                public String getCouponCode() {
                    return CouponCode;
                }

                public void setCouponCode(String couponCode) {
                    this.CouponCode = couponCode;
                }

                public String getCurrency() {
                    return Currency;
                }

                public void setCurrency(String currency) {
                    this.Currency = currency;
                }

                public String getDescription() {
                    return Description;
                }

                public void setDescription(String description) {
                    this.Description = description;
                }

                public String getFreeText() {
                    return FreeText;
                }

                public void setFreeText(String freeText) {
                    this.FreeText = freeText;
                }

                public String getHeader() {
                    return Header;
                }

                public void setHeader(String header) {
                    this.Header = header;
                }

                public String getIconUrl() {
                    return IconUrl;
                }

                public void setIconUrl(String iconUrl) {
                    this.IconUrl = iconUrl;
                }

                public String getImage() {
                    return Image;
                }

                public void setImage(String image) {
                    this.Image = image;
                }

                public String getImageId() {
                    return ImageId;
                }

                public void setImageId(String imageId) {
                    this.ImageId = imageId;
                }

                public String getImageOrientation() {
                    return ImageOrientation;
                }

                public void setImageOrientation(String imageOrientation) {
                    ImageOrientation = imageOrientation;
                }

                /**
                 * Returns the stored map itself, so changes made through it show up in later
                 * writes.
                 */
                public Map<String, String> getInstallments() {
                    return Installments;
                }

                public void setInstallments(Map<String, String> installments) {
                    Installments = installments;
                }

                public String getIxName() {
                    return IxName;
                }

                public void setIxName(String ixName) {
                    IxName = ixName;
                }

                public String getLeadDescription() {
                    return LeadDescription;
                }

                public String getLeadDescriptionForAccountPage() {
                    return LeadDescriptionForAccountPage;
                }

                public void setLeadDescriptionForAccountPage(String leadDescriptionForAccountPage) {
                    LeadDescriptionForAccountPage = leadDescriptionForAccountPage;
                }

                public String getLiveDescription() {
                    return LiveDescription;
                }

                public void setLiveDescription(String liveDescription) {
                    LiveDescription = liveDescription;
                }

                public void setLiveHeader(String liveHeader) {
                    LiveHeader = liveHeader;
                }

                public void setLeadDescription(String leadDescription) {
                    LeadDescription = leadDescription;
                }

                public String getLiveHeader() {
                    return LiveHeader;
                }

                public String getNegativeButton() {
                    return NegativeButton;
                }

                public void setNegativeButton(String negativeButton) {
                    this.NegativeButton = negativeButton;
                }

                public String getPaymentPeriod() {
                    return PaymentPeriod;
                }

                public void setPaymentPeriod(String paymentPeriod) {
                    PaymentPeriod = paymentPeriod;
                }

                public String getPaymentType() {
                    return PaymentType;
                }

                public void setPaymentType(String paymentType) {
                    PaymentType = paymentType;
                }

                public String getPlatform() {
                    return platform;
                }

                public void setPlatform(String platform) {
                    this.platform = platform;
                }

                public String getPositiveButton() {
                    return PositiveButton;
                }

                public void setPositiveButton(String positiveButton) {
                    this.PositiveButton = positiveButton;
                }

                public String getPrice() {
                    return Price;
                }

                public void setPrice(String Price) {
                    this.Price = Price;
                }

                /**
                 * Joins Price and Currency with one space, so "9.99" and "USD" give "9.99 USD".
                 * Java string concatenation turns a null part into the text null, so a missing
                 * Currency gives "9.99 null".
                 */
                public String getPriceWithCurrency() {
                    return this.Price + " " + this.Currency;
                }

                public Props getProps() {
                    return Props;
                }

                public void setProps(Props props) {
                    this.Props = props;
                }

                public String getTargetUrl() {
                    return TargetUrl;
                }

                public void setTargetUrl(String targetUrl) {
                    this.TargetUrl = targetUrl;
                }

                public String getTitle() {
                    return Title;
                }

                public void setTitle(String title) {
                    this.Title = title;
                }

                public String getTrialDescription() {
                    return TrialDescription;
                }

                public void setTrialDescription(String trialDescription) {
                    TrialDescription = trialDescription;
                }

                public String getTrialPeriod() {
                    return TrialPeriod;
                }

                public void setTrialPeriod(String trialPeriod) {
                    this.TrialPeriod = trialPeriod;
                }

                public String getTrialPeriodUnit() {
                    return TrialPeriodUnit;
                }

                public void setTrialPeriodUnit(String trialPeriodUnit) {
                    TrialPeriodUnit = trialPeriodUnit;
                }

                public String getUnitPrice() {
                    return UnitPrice;
                }

                public void setUnitPrice(String unitPrice) {
                    UnitPrice = unitPrice;
                }

                public String getUrl() {
                    return Url;
                }

                public void setUrl(String url) {
                    this.Url = url;
                }

                public String getViewId() {
                    return ViewId;
                }

                public void setViewId(String viewId) {
                    this.ViewId = viewId;
                }

                public String getYearlyPrice() {
                    return YearlyPrice;
                }

                public void setYearlyPrice(String yearlyPrice) {
                    YearlyPrice = yearlyPrice;
                }

                public Count getCount() {
                    // Without a stored Count this returns a fresh Count with Value 12, Min 1 and
                    // Max 48. Each such call builds a new object, and the default is never stored
                    // in the field.
                    return Count == null ? new Count(12, 1, 48) : Count;
                }

                public void setCount(Count count) {
                    Count = count;
                }

                /**
                 * Three ints fixed at construction with getters only, written and read in the
                 * order Value, Min, Max.
                 */
                public static class Count implements Parcelable {
                    /**
                     * Rebuilds a Count via its private Parcel constructor.
                     */
                    public static final Creator<Count> CREATOR = new Creator<Count>() {
                        @Override
                        public Count createFromParcel(Parcel source) {
                            return new Count(source);
                        }

                        @Override
                        public Count[] newArray(int size) {
                            return new Count[size];
                        }
                    };
                    private int Value;
                    private int Min;
                    private int Max;

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeInt(this.Value);
                        dest.writeInt(this.Min);
                        dest.writeInt(this.Max);
                    }

                    /**
                     * The arguments map in order to Value, Min and Max; nothing here checks that
                     * Value lies between Min and Max.
                     */
                    public Count(int Value, int Min, int Max) {
                        this.Value = Value;
                        this.Min = Min;
                        this.Max = Max;
                    }

                    /**
                     * Reads the three ints in the same order writeToParcel wrote them.
                     */
                    private Count(Parcel in) {
                        this.Value = in.readInt();
                        this.Min = in.readInt();
                        this.Max = in.readInt();
                    }

                    public int getMax() {
                        return Max;
                    }

                    public int getMin() {
                        return Min;
                    }

                    public int getValue() {
                        return Value;
                    }
                }
            }
        }
    }
}
