/*
 * Default behaviour for a date-time built from a local value w(), a ZoneOffset n() and a ZoneId
 * J(); implementations supply those three along with d, c and D. Field reads send INSTANT_SECONDS
 * and OFFSET_SECONDS through toEpochSecond() and n(), and every other ChronoField to w().
 * Ordering, isBefore and toInstant all rest on toEpochSecond() plus toLocalTime().d. Values naming
 * the same instant in different zones are therefore equal in time and are told apart only by the
 * tie-breakers in compareTo.
 */
package j$.time.chrono;

import j$.time.Instant;
import j$.time.LocalTime;
import j$.time.ZoneId;
import j$.time.ZoneOffset;
import j$.time.f_2;
import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.UnsupportedTemporalTypeException;
import j$.time.temporal.m_2;
import j$.time.temporal.n_2;
import j$.time.temporal.q_2;
import j$.time.temporal.r_2;
import j$.time.temporal.s_2;
import j$.time.temporal.u_2;

public interface ChronoZonedDateTime<D extends b_2> extends m_2, Comparable<ChronoZonedDateTime<?>> {
    @Override
    default int g(q_2 field) {
        // Fields outside ChronoField use the inherited m_2 default for g.
        if (!(field instanceof ChronoField)) {
            return m_2.super.g(field);
        }
        switch ((ChronoField) field) {
            case INSTANT_SECONDS:
                // The epoch second count is only produced as a long, by i, so this int accessor
                // throws for it.
                throw new UnsupportedTemporalTypeException("Invalid field 'InstantSeconds' for get() method, use getLong() instead");
            case OFFSET_SECONDS:
                // The offset is read as the int n().b, the same value i returns widened to long.
                return n().b;
            default:
                // Every other ChronoField is answered by w().
                return w().g(field);
        }
    }

    /**
     * Both m() and toLocalTime() read through w(), so they do not depend on n() or J().
     */
    default b_2 m() {
        return w().m();
    }

    default LocalTime toLocalTime() {
        return w().toLocalTime();
    }

    default l_2 f() {
        return m().f();
    }

    ZoneOffset n();

    ZoneId J();

    @Override
    default u_2 k(q_2 field) {
        if (!(field instanceof ChronoField)) {
            return field.A(this);
        }
        ChronoField f = (ChronoField) field;
        // These two zone-dependent fields take their range from the field's own b value rather
        // than from w().
        if (f == ChronoField.INSTANT_SECONDS || f == ChronoField.OFFSET_SECONDS) {
            return f.b;
        }
        return w().k(field);
    }

    @Override
    default Object b(f_2 query) {
        // Queries are matched by identity against r_2 constants, and both r_2.e and r_2.a yield
        // J(); any unmatched query calls query.j(this).
        if (query == r_2.e || query == r_2.a) {
            return J();
        }
        if (query == r_2.d) {
            return n();
        }
        if (query == r_2.g) {
            return toLocalTime();
        }
        if (query == r_2.b) {
            return f();
        }
        if (query == r_2.c) {
            return ChronoUnit.NANOS;
        }
        return query.j(this);
    }

    default Instant toInstant() {
        // toLocalTime().d is passed as the nanosecond adjustment to Instant.ofEpochSecond.
        return Instant.ofEpochSecond(toEpochSecond(), (long) toLocalTime().d);
    }

    default long toEpochSecond() {
        // Multiplies m().K() by 86400 seconds per day, adds toLocalTime().e0() and subtracts the
        // offset n().b. For example, K=1, e0=3600 and b=7200 give 86400+3600-7200=82800.
        return (m().K() * 86400L) + ((long) toLocalTime().e0()) + ((long) (-n().b));
    }

    e_2 w();

    @Override
    ChronoZonedDateTime d(long amountToAdd, s_2 unit);

    @Override
    ChronoZonedDateTime c(long newValue, q_2 field);

    ChronoZonedDateTime D(ZoneId zoneId);

    @Override
    default long i(q_2 field) {
        if (!(field instanceof ChronoField)) {
            // Non-ChronoField fields compute their own value from this through P.
            return field.P(this);
        }
        switch ((ChronoField) field) {
            case INSTANT_SECONDS:
                // Unlike g, i answers INSTANT_SECONDS, as a long.
                return toEpochSecond();
            case OFFSET_SECONDS:
                return (long) n().b;
            default:
                return w().i(field);
        }
    }

    @Override
    default ChronoZonedDateTime j(n_2 adjuster) {
        // The adjusted result and f() go to k_2.r, whose return is the resulting
        // ChronoZonedDateTime.
        return k_2.r(f(), adjuster.e(this));
    }

    @Override
    default ChronoZonedDateTime a(long amount, s_2 unit) {
        // Uses the inherited m_2 default for a, then passes that result with f() through k_2.r.
        return k_2.r(f(), m_2.super.a(amount, unit));
    }

    default boolean isBefore(ChronoZonedDateTime<?> other) {
        long thisEpochSec = toEpochSecond();
        long otherEpochSec = other.toEpochSecond();
        // Compares instants only: epoch seconds first, then toLocalTime().d on a tie, so equal
        // instants in different zones are never before each other.
        int i = (thisEpochSec > otherEpochSec ? 1 : (thisEpochSec == otherEpochSec ? 0 : -1));
        if (i < 0) {
            return true;
        } else if (i == 0 && toLocalTime().d < other.toLocalTime().d) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    default int compareTo(ChronoZonedDateTime<?> other) {
        int comp = Long.compare(toEpochSecond(), other.toEpochSecond());
        if (comp != 0) {
            return comp;
        }
        // Within the same second, values are ordered by the difference of their toLocalTime().d
        // values.
        int comp2 = toLocalTime().d - other.toLocalTime().d;
        if (comp2 != 0) {
            return comp2;
        }
        // At the same instant, ties are broken by w().O, then J().p(), then f().p(), so compareTo
        // returns 0 only when all of these match.
        int comp3 = w().O(other.w());
        if (comp3 != 0) {
            return comp3;
        }
        int comp4 = J().p().compareTo(other.J().p());
        if (comp4 != 0) {
            return comp4;
        }
        return ((a_2) f()).p().compareTo(other.f().p());
    }
}
