/*
 * Carries an account response, a Model with a description plus label and action lists and a User,
 * so it can be passed between Android components as a Parcelable. Each class writes its fields in
 * a fixed order in writeToParcel. Its private Parcel constructor reads them back in that same
 * order and is reached through CREATOR. AccountInfo delegates to BaseResponse first on both sides,
 * so the parent's data sits before model and user in the parcel. Model nests ModelLabels and
 * ModelActions, which share the same three-string layout.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

public class AccountInfo extends BaseResponse
{
    private Model model;

    private User user;

    public Model getModel()
    {
        return model;
    }

    public User getUser()
    {
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parent state goes first because the Parcel constructor calls super(in) before reading
        // anything else; reordering either side would shift every later field.
        super.writeToParcel(dest, flags);
        // writeParcelable stores the concrete class name before the object's data, and a null
        // model or user is written as a null marker that reads back as null.
        dest.writeParcelable(model, flags);
        dest.writeParcelable(user, flags);
    }

    /**
     * No-argument constructor; model and user start out null.
     */
    public AccountInfo()
    {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: parent fields, model, user.
     */
    private AccountInfo(Parcel in)
    {
        super(in);
        // Passing the nested class's own loader lets readParcelable resolve the class name it
        // stored; without an app class loader the lookup can fail.
        model = in.readParcelable(Model.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        // Zero means no file descriptors are carried in the parcel.
        return 0;
    }

    /**
     * Parcelable contract: unparcelling code looks up this static field to rebuild instances from
     * a Parcel.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>()
    {
        @Override
        public AccountInfo createFromParcel(Parcel source)
        {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size)
        {
            return new AccountInfo[size];
        }
    };

    public static class Model implements Parcelable
    {
        private String Description;

        private ArrayList<ModelLabels> Labels;

        private ArrayList<ModelActions> Actions;

        public ArrayList<ModelActions> getActions()
        {
            return Actions;
        }

        public String getDescription()
        {
            return Description;
        }

        public ArrayList<ModelLabels> getLabels()
        {
            return Labels;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(Description);
            // writeTypedList writes the size, then each element through its own writeToParcel; a
            // null list is written as -1 instead.
            dest.writeTypedList(Labels);
            dest.writeTypedList(Actions);
        }

        private Model(Parcel in)
        {
            Description = in.readString();
            // createTypedArrayList turns the -1 marker back into null, otherwise a new ArrayList;
            // the creator passed must match the element type that was written.
            Labels = in.createTypedArrayList(ModelLabels.CREATOR);
            Actions = in.createTypedArrayList(ModelActions.CREATOR);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>()
        {
            @Override
            public Model createFromParcel(Parcel source)
            {
                return new Model(source);
            }

            @Override
            public Model[] newArray(int size)
            {
                return new Model[size];
            }
        };

        /**
         * Three strings, written and read in Name, Text, Type order.
         */
        public static class ModelLabels implements Parcelable
        {
            private String Name;

            private String Text;

            private String Type;

            public String getName()
            {
                return Name;
            }

            public String getText()
            {
                return Text;
            }

            public String getType()
            {
                return Type;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(Name);
                dest.writeString(Text);
                dest.writeString(Type);
            }

            private ModelLabels(Parcel in)
            {
                Name = in.readString();
                Text = in.readString();
                Type = in.readString();
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            public static final Parcelable.Creator<ModelLabels> CREATOR = new Parcelable.Creator<ModelLabels>()
            {
                @Override
                public ModelLabels createFromParcel(Parcel source)
                {
                    return new ModelLabels(source);
                }

                @Override
                public ModelLabels[] newArray(int size)
                {
                    return new ModelLabels[size];
                }
            };

        }

        /**
         * Same layout as ModelLabels but a separate type, so its list is rebuilt with its own
         * CREATOR.
         */
        public static class ModelActions implements Parcelable
        {
            private String Name;

            private String Text;

            private String Type;

            public String getName()
            {
                return Name;
            }

            public String getText()
            {
                return Text;
            }

            public String getType()
            {
                return Type;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeString(Name);
                dest.writeString(Text);
                dest.writeString(Type);
            }

            private ModelActions(Parcel in)
            {
                Name = in.readString();
                Text = in.readString();
                Type = in.readString();
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            public static final Parcelable.Creator<ModelActions> CREATOR = new Parcelable.Creator<ModelActions>()
            {
                @Override
                public ModelActions createFromParcel(Parcel source)
                {
                    return new ModelActions(source);
                }

                @Override
                public ModelActions[] newArray(int size)
                {
                    return new ModelActions[size];
                }
            };
        }
    }
}
