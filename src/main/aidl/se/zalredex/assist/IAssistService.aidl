package se.zalredex.assist;

/** The Assist app's bound service: hands out the binder of each of its services by id. */
interface IAssistService {
    IBinder getService(int id);
}
