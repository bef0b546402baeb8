/*
 * A Binder interface that sends a Parcelable object between processes and reposts it on the local
 * EventBus. Proxy.transact writes the interface token, a sticky flag, the object's class name and
 * then the object's own fields. Stub.onTransact reads them back in that order, loads the class,
 * calls its public CREATOR to rebuild the object, and passes it to its own transact, which posts
 * it to EventBus. A second transaction, sent by the static connect, hands a client binder to the
 * server Stub, which receives it wrapped through asInterface in onConnect.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ParcelableTransfer extends IInterface{
    void transact(boolean sticky, Parcelable parcelable) throws RemoteException;


    public class Stub extends Binder implements ParcelableTransfer {
        /**
         * Written as the interface token by both senders and checked by enforceInterface, so both
         * processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.fentedex.powerwifi.service.ParcelableTransfer";
        static final int TRANSACTION_transact = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION+1;



        /**
         * Inside the same process queryLocalInterface returns the Stub itself, so calls skip
         * parceling. Otherwise the binder is wrapped in a Proxy, and a null binder yields null.
         */
        public static ParcelableTransfer asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ParcelableTransfer))) {
                return ((ParcelableTransfer) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the client binder written by connect. onConnect does nothing here, so
                // subclasses must override it to keep the transfer.
                case TRANSACTION_connect:{
                    data.enforceInterface(DESCRIPTOR);
                    ParcelableTransfer remote_service = Stub.asInterface(data.readStrongBinder());
                    this.onConnect(remote_service);
                    return true;
                }
                case TRANSACTION_transact: {
                    data.enforceInterface(DESCRIPTOR);
                    // These reads must stay in the order Proxy.transact writes: sticky int, class
                    // name, then the object's body.
                    boolean sticky = (0 != data.readInt());
                    String name = data.readString();
                    Class item_class;
                    try {
                        // initialize=false loads the class without running its static
                        // initializers. The class must be visible to Stub's class loader, or the
                        // call fails with a RuntimeException.
                        item_class = Class.forName(name, false, Stub.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(name + " not found.");
                    }
                    if (!Parcelable.class.isAssignableFrom(item_class)) {
                        throw new RuntimeException(name + " is not Parcelable.");
                    }
                    Parcelable.Creator creator;
                    try {
                        // getField finds only public fields, and Field.get ignores its argument
                        // for a static field. A missing or inaccessible CREATOR becomes a
                        // RuntimeException.
                        creator = (Parcelable.Creator) item_class.getField("CREATOR").get(item_class);
                    } catch (NoSuchFieldException e) {
                        throw new RuntimeException(name + " not found CREATOR.");
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(name + " not found CREATOR.");
                    }
                    // The creator consumes the rest of the parcel, which holds whatever
                    // writeToParcel wrote on the sending side.
                    Parcelable parcelable = (Parcelable) creator.createFromParcel(data);


                    this.transact(sticky, parcelable);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ParcelableTransfer {

            private IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;

            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void transact(boolean sticky, Parcelable parcelable) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sticky ? 1 : 0);
                    // The receiver uses this exact class name to find CREATOR, so the sent class
                    // must also exist, under the same name, in the receiving process.
                    _data.writeString(parcelable.getClass().getName());

                    parcelable.writeToParcel(_data, 0);

                    remote.transact(TRANSACTION_transact, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // the remote call throws.
                    _data.recycle();
                    _reply.recycle();
                }
            }

        }


        public void onConnect( ParcelableTransfer transfer){
        }

        /**
         * Sends the client binder to the server's Stub, which gets it in onConnect; the client can
         * then call transact on the server through a Proxy.
         */
        static public void connect( IBinder serverBinder, IBinder clientBinder) throws RemoteException{
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);

                _data.writeStrongBinder(clientBinder);

                serverBinder.transact(TRANSACTION_connect, _data, _reply, 0);
                _reply.readException();

            } finally {
                _data.recycle();
                _reply.recycle();
            }

        }


        @Override
        public void transact(boolean sticky, Parcelable parcelable) throws RemoteException {
            // postSticky also keeps the last event of its type for subscribers that register
            // later; post delivers it only to current subscribers.
            if(sticky){
                EventBus.getDefault().postSticky(parcelable);
            }else{
                EventBus.getDefault().post(parcelable);
            }
        }

    }
}
